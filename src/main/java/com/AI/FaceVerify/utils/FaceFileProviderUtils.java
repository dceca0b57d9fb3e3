/*
 * Subclasses FileProvider and gives its authority as the app package name plus ".fileProvider",
 * which the manifest declaration must match.
 */
package com.AI.FaceVerify.utils;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * 设置provider路径路径：android:authorities="${applicationId}.fileProvider"
 */
public class FaceFileProviderUtils extends FileProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileProvider";
    }
}
