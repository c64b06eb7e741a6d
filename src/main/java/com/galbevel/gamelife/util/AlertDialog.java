/*
 * Wraps an android.app.AlertDialog.Builder. The set methods configure the builder, showDialog
 * creates and shows a dialog from it, and dismissDialog closes the one most recently shown.
 */
package com.galbevel.gamelife.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 应用的对话框，基于android.app.AlertDialog
 */
public class AlertDialog {

    private android.app.AlertDialog.Builder mBuilder;

    private android.app.AlertDialog mDialog;

    public AlertDialog(Context context) {
        mBuilder = new android.app.AlertDialog.Builder(context);
    }

    public void setTitle(int titleId) {
        mBuilder.setTitle(titleId);
    }

    public void setTitle(String title) {
        mBuilder.setTitle(title);
    }

    public void setMessage(int messageId) {
        mBuilder.setMessage(messageId);
    }

    public void setMessage(String message) {
        mBuilder.setMessage(message);
    }

    public void setIcon(int iconId) {
        mBuilder.setIcon(iconId);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, listener);
    }

    public void showDialog() {
        // Each call creates a new dialog from the current builder settings and replaces the stored
        // reference.
        mDialog = mBuilder.create();
        mDialog.show();
    }

    public void dismissDialog() {
        // Needs an earlier showDialog call; until then mDialog is null.
        mDialog.dismiss();
    }
}
