/*
 * Shows short toasts and keeps at most one progress dialog in a static field shared by every
 * screen. showProgressDialog skips finishing activities, closes whatever dialog is held, then
 * creates and shows a new one. cancelProgressDialog dismisses the held dialog and clears the
 * field, so the next show starts clean.
 */
package com.galbevel.gamelife.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.gamelife.R;

/**
 * 提示：文字toast、自定义toast、进度对话框（同一时间只有一个）
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";

    private static ProgressDialog mProgressDialog = null;

    public static void showTextToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showTextToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度对话框，已有的先关掉
     */
    public static void showProgressDialog(Activity activity, int resId) {
        // A finishing activity's window is going away, so no dialog is attached to it.
        if (activity.isFinishing()) {
            GiantLog.d(TAG, "activity is finishing, no progress dialog");
            return;
        }
        cancelProgressDialog(activity);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getText(resId));
        mProgressDialog.show();
    }

    public static void cancelProgressDialog(Context context) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The field is cleared even when the dialog was already hidden, so a later cancel does
            // nothing.
            mProgressDialog = null;
        }
    }

    /**
     * 显示custom_toast布局的toast，如完成任务的"+N学分"
     */
    public static void showCustomToast(Context context, ViewGroup root, String text) {
        // root only supplies layout parameters; with attachToRoot false the view is not added to
        // it.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, root, false);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
