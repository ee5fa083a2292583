/*
 * Stand-in for the Kongzue dialog library's SelectDialog (com.kongzue.dialog v2, not served by the
 * registry): a message with an OK and a cancel button, shown as a platform AlertDialog.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectDialog {

    public static void show(Context context, String title, String content,
                            String okButtonCaption, DialogInterface.OnClickListener onOkButtonClickListener,
                            String cancelButtonCaption, DialogInterface.OnClickListener onCancelButtonClickListener) {
        // The light theme unless the iOS style (2) asks for the device's default dialog look.
        int theme = DialogSettings.style == DialogSettings.STYLE_IOS
                ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert;
        AlertDialog dialog = new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okButtonCaption, onOkButtonClickListener)
                .setNegativeButton(cancelButtonCaption, onCancelButtonClickListener)
                .create();
        dialog.show();
    }
}
