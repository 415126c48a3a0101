package com.lorlenor.android.owner.ui.widget.easyimage;

/**
 * Request codes for this library. Shouldn't be duplicated
 */
public interface EasyImageConfig {
    public static int REQ_PICK_PICTURE_FROM_DOCUMENTS = 7457;
    public static int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
    public static int REQ_TAKE_PICTURE = 7459;
    public static int REQ_SOURCE_CHOOSER = 7460;
}
