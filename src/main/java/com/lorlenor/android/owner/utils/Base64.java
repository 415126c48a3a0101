/*
 * Reads a whole file into memory and returns it as Base64 text using Android's encoder.
 */
package com.lorlenor.android.owner.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Base64 {

    /** The file's bytes as Base64 without line breaks. */
    public static String encodeFile(String path) throws IOException {
        File file = new File(path);
        // The array is sized from the file length cast to int. readFully throws EOFException if
        // fewer bytes arrive.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
