package com.lzy.okgo.model;

/**
 * Stands in for OkGo's response model (no registry serves OkGo here): the converted body, or
 * the exception that stopped the request.
 */
public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** The exception, null on success. */
    public Throwable getException() {
        return exception;
    }
}
