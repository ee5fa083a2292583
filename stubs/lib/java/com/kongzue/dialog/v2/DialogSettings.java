/*
 * Stand-in for the Kongzue dialog library's settings (com.kongzue.dialog v2, not served by the
 * registry): the dialog style that SelectDialog uses.
 */
package com.kongzue.dialog.v2;

public class DialogSettings {

    public static final int STYLE_MATERIAL = 0;
    public static final int STYLE_IOS = 2;

    /** Style of the dialogs shown next. */
    public static int style = STYLE_MATERIAL;
}
