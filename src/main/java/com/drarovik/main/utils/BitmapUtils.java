package com.drarovik.main.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static Bitmap scale(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
