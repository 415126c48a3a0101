package com.lorlenor.android.owner.ui.widget.easyimage;

/**
 * Callbacks with nothing to do on errors and cancels; subclasses handle the picked image.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source) {
    }
}
