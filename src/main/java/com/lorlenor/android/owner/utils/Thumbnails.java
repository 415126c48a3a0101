/*
 * thumbnail reads the EXIF orientation and decodes the source with a power-of-two sample size. It
 * then scales and rotates the bitmap with one matrix and writes it as JPEG at quality 80 to
 * targetPath.
 */
package com.lorlenor.android.owner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/** Shrinks a photo to fit a box, turned upright by its EXIF orientation, as a JPEG file. */
public class Thumbnails {

    /**
     * Bound for each side whose option is zero or negative.
     */
    private static final int DEFAULT_BOUND = 1024;

    public static class Options {
        public String sourcePath;
        public String targetPath;
        public String url;
        public int width;
        public int height;
    }

    public static void thumbnail(Options options) throws IOException {
        int orientation = new ExifInterface(options.sourcePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        int maxW = options.width > 0 ? options.width : DEFAULT_BOUND;
        int maxH = options.height > 0 ? options.height : DEFAULT_BOUND;
        // At 90 or 270 degrees the box is swapped because the bound applies after rotation: an
        // 800x600 box becomes 600x800 for the unrotated source.
        if (degrees % 180 != 0) {
            int t = maxW;
            maxW = maxH;
            maxH = t;
        }
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(options.sourcePath, bo);
        if (bo.outWidth <= 0 || bo.outHeight <= 0) {
            throw new IOException("cannot decode " + options.sourcePath);
        }
        // Capped at 1, so images smaller than the box are never enlarged.
        float scale = Math.min(1f, Math.min(maxW / (float) bo.outWidth, maxH / (float) bo.outHeight));
        int sample = 1;
        // Picks the largest power of two that keeps the decoded image no smaller than the box. For
        // 4000x3000 into 1024x1024, scale is 0.256, so sample becomes 2 (2000x1500), since 4 would
        // give 1000 wide.
        while (sample * 2 * scale <= 1f) {
            sample *= 2;
        }
        bo.inJustDecodeBounds = false;
        bo.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(options.sourcePath, bo);
        if (source == null) {
            throw new IOException("cannot decode " + options.sourcePath);
        }
        // Recomputed from the decoded bitmap, which may differ from outWidth/sample; in the
        // example this gives 0.512 and a 1024x768 result.
        scale = Math.min(1f, Math.min(maxW / (float) source.getWidth(), maxH / (float) source.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap target = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        FileOutputStream out = new FileOutputStream(options.targetPath);
        try {
            target.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            // createBitmap can return the source itself when no scaling or rotation is needed, so
            // the source is recycled separately only when the two differ.
            if (target != source) {
                source.recycle();
            }
            target.recycle();
        }
    }
}
