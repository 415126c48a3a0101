package com.lorlenor.android.owner.utils;

import android.app.Activity;

import com.lorlenor.android.owner.ui.widget.easyimage.EasyImage;

/** Starts the camera or the gallery; the result comes back through EasyImage.handleActivityResult. */
public class ImageSelectUtils {

    public static void doTakePhoto(Activity activity) {
        EasyImage.openCamera(activity);
    }

    public static void doPickPhotoFromGallery(Activity activity) {
        EasyImage.openGallery(activity);
    }
}
