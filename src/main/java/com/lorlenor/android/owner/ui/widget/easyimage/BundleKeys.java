/*
 * Three constant string keys; interface fields are implicitly static and final.
 */
package com.lorlenor.android.owner.ui.widget.easyimage;

public interface BundleKeys {
    public static String FOLDER_NAME = "pl.aprilapps.folder_name";
    public static String FOLDER_LOCATION = "pl.aprilapps.folder_location";
    public static String PUBLIC_TEMP = "pl.aprilapps.public_temp";
}
