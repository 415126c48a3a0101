/*
 * Encodes text with ZXing into a black-on-white bitmap of the chosen barcode format and can stamp
 * a logo into its centre.
 */
package com.lorlenor.android.owner.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /** The code as a bitmap of width x height; a logo, when given, is drawn into the centre (a fifth of the size). */
    public static Bitmap createCode(String content, int width, int height, Bitmap logo, BarcodeFormat format) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H lets a QR code stay readable with about 30% of it damaged, which leaves room for
        // the logo covering the centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        // The bitmap takes its size from the matrix, not the request, because the writer can
        // return a larger matrix when the requested size is too small.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major layout, as setPixels below reads it with stride w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null) {
            // For a 500x500 code, size is 100 and the logo fills the rect 200,200 to 300,300.
            int size = Math.min(w, h) / 5;
            // A null source rect scales the whole logo into the target rect; the filter flag
            // smooths that scaling.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }
}
