package com.lorlenor.android.owner.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorlenor.android.owner.XMDDApplication;

import java.io.File;
import java.util.UUID;

public class ViewUtil {

    private static final int UPLOAD_BOUND = 1024;

    /** Options for the upload copy of a photo: at most 1024 x 1024, a new file in the Thumbnail cache folder. */
    public static Thumbnails.Options getThumbnailOptions(String sourcePath) {
        Thumbnails.Options options = new Thumbnails.Options();
        options.sourcePath = sourcePath;
        options.targetPath = new File(XMDDApplication.getInstance().getDiskCacheDir("Thumbnail"), UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
        options.width = UPLOAD_BOUND;
        options.height = UPLOAD_BOUND;
        return options;
    }

    /** No rule for a 128x128 variant is known; the url serves as is. */
    public static String getImagePathWith128x128(String url) {
        return url;
    }

    public static void showIme(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
