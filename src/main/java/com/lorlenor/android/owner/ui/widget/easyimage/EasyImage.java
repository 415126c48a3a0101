/*
 * Starts the camera or the gallery for a result and turns the returned result into a File for the
 * caller's Callbacks. The camera writes into a new file in the cache directory, whose path is
 * saved before launch and read back later. A gallery pick is copied from its content URI into such
 * a file unless it is already a file URI. The caller must forward its onActivityResult arguments
 * to handleActivityResult, which maps cancel, success and any exception to the three callbacks.
 */
package com.lorlenor.android.owner.ui.widget.easyimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Takes a photo with the camera app or picks one from the gallery; the result comes back as a File through
 * handleActivityResult. The camera file path is kept in SharedPreferences so it survives the process being killed.
 */
public class EasyImage implements EasyImageConfig {

    private static final String PREFS = "easyimage";
    private static final String KEY_PHOTO_PATH = "last_photo_path";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source);

        void onImagePicked(File imageFile, ImageSource source);

        void onCanceled(ImageSource source);
    }

    private static File newFile(Context context) throws IOException {
        // The external cache directory is used when there is one, and otherwise the internal
        // cache.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, "EasyImage");
        dir.mkdirs();
        // A random UUID name gives each photo or copy its own file, so a later pick never
        // overwrites an earlier one.
        File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
        file.createNewFile();
        return file;
    }

    public static void openCamera(Activity activity) {
        try {
            File file = newFile(activity);
            // commit writes synchronously, so the path is stored before the camera starts and can
            // be read back even if this process is killed in the meantime.
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PHOTO_PATH, file.getAbsolutePath()).commit();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image into this file, so the result is
            // read from the saved path, not from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openGallery(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_PICK_PICTURE_FROM_GALLERY);
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开相册", Toast.LENGTH_SHORT).show();
        }
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        ImageSource source;
        if (requestCode == REQ_TAKE_PICTURE) {
            source = ImageSource.CAMERA;
        } else if (requestCode == REQ_PICK_PICTURE_FROM_GALLERY) {
            source = ImageSource.GALLERY;
        } else if (requestCode == REQ_PICK_PICTURE_FROM_DOCUMENTS) {
            source = ImageSource.DOCUMENTS;
        } else {
            // Results with any other request code are ignored, so an activity can forward all of
            // its results here.
            return;
        }
        // A result code that is neither canceled nor OK triggers no callback.
        if (resultCode == Activity.RESULT_CANCELED) {
            callbacks.onCanceled(source);
        } else if (resultCode == Activity.RESULT_OK) {
            try {
                // Camera results ignore data and use the saved path, while gallery and document
                // results read the URI from data. Any exception from either, including IO
                // failures, goes to onImagePickerError.
                callbacks.onImagePicked(source == ImageSource.CAMERA ? takenPhoto(activity) : pickedPhoto(activity, data), source);
            } catch (Exception e) {
                callbacks.onImagePickerError(e, source);
            }
        }
    }

    private static File takenPhoto(Context context) throws IOException {
        String path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PHOTO_PATH, null);
        // A length of 0 covers both a file the camera never wrote into and a file that no longer
        // exists, since File.length returns 0 for a missing file.
        if (path == null || new File(path).length() == 0) {
            throw new FileNotFoundException("no photo taken: " + path);
        }
        return new File(path);
    }

    private static File pickedPhoto(Context context, Intent data) throws IOException {
        if (data == null || data.getData() == null) {
            throw new FileNotFoundException("no picture picked");
        }
        Uri uri = data.getData();
        // A file URI already names a local file and is returned as it is; other URIs are copied
        // into a new cache file through the content resolver.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = newFile(context);
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time and stops as soon as read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed whether the copy finished or threw.
            in.close();
            out.close();
        }
        return file;
    }
}
