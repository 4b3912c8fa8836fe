package com.lzy.okgo.model;

/**
 * Stands in for OkGo's Progress (no registry serves OkGo here): how far a download has got.
 * totalSize is -1 when the server sends no length.
 */
public class Progress {

    public long totalSize;
    public float fraction;
}
