/*
 * Modal dialog info for a web page, holding title, text, id and buttons. The fields are filled by
 * Gson reflection, since there are no setters and no constructor.
 */
package com.lorlenor.android.owner.entity;

import java.util.ArrayList;

/**
 * 网页 modal 弹窗信息 (Gson): {"title","text","modalId","buttons":[{"text","value"}]}
 */
public class JsModalInfoEntity {

    /**
     * Null when the JSON has no buttons array.
     */
    public ArrayList<Buttons> buttons;
    private String title;
    private String text;
    private String modalId;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getModalId() {
        return modalId;
    }

    public static class Buttons {
        private String text;
        /**
         * Reads as 0 when the JSON omits it.
         */
        private int value;

        public String getText() {
            return text;
        }

        public int getValue() {
            return value;
        }
    }
}
