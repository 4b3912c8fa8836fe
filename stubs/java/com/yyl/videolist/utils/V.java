package com.yyl.videolist.utils;

import android.app.Activity;
import android.view.View;

/**
 * Stands in for videolist's V (no registry serves the library here): view lookup.
 */
public class V {

    public static View findV(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
