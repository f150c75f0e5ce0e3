/*
 * Creates the app's custom dialogs and toast from layout resources. Both dialog builders return an
 * unshown Dialog for the caller to show, and showDialogWithOneButton returns null when the given
 * activity is finishing. showRequestFailure pairs that builder with a fixed network-error message
 * and shows the result, and showToast displays at once.
 */
package com.sg.drareto.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.drareto.ui.R;

public class MyDialogUtils {

    /**
     * Returns null when context is an activity that is finishing; any other context, including a
     * non-activity one, gets a dialog back.
     */
    public static Dialog showDialogWithOneButton(Context context, String title, String content,
                                                 View.OnClickListener onClickListener) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }

        final Dialog dialog = new Dialog(context, R.style.dialog_box_style);
        dialog.setContentView(R.layout.view_dialog_custom_one_btn);

        // A null title leaves whatever text the layout defines.
        if (title != null) {
            TextView titleText = (TextView) dialog.findViewById(R.id.title_text);
            titleText.setText(title);
        }

        TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
        // A null content hides the text view entirely instead of leaving an empty line.
        if (content != null) {
            contentText.setText(content);
        } else {
            contentText.setVisibility(View.GONE);
        }

        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        // A supplied listener replaces the default cancel, so it has to dismiss the dialog itself
        // if the dialog should close.
        if (onClickListener != null) {
            okBtn.setOnClickListener(onClickListener);
        } else {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }

        return dialog;
    }

    /**
     * Skipped silently for a finishing activity; otherwise shown at once, centered, for the short
     * toast duration.
     */
    public static void showToast(Context context, String content) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_toast_custom, null);
        TextView text = (TextView) view.findViewById(R.id.toast_text);
        text.setText(content);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Unlike showDialogWithOneButton, no finishing check is made here, and the dialog is returned
     * unshown.
     */
    public static Dialog createWaitingDialog(Context context, String title) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_progress_dialog_custom, null);
        TextView message = (TextView) view.findViewById(R.id.message_text);
        // A null title falls back to the loading string resource.
        if (title == null) {
            message.setText(R.string.loading);
        } else {
            message.setText(title);
        }

        Dialog dialog = new Dialog(context, R.style.dialog_loading_style);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Alpha 0.6 makes the whole dialog window 60 percent opaque, so the screen behind shows
        // through.
        lp.alpha = 0.6f;

        window.setAttributes(lp);
        // The view is attached with fill-parent size in both directions so it fills the dialog
        // window.
        window.setContentView(view, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        return dialog;
    }

    public static void showRequestFailure(Context context) {
        // Passing a null listener gives the button the default behaviour of cancelling the dialog.
        Dialog dialog = MyDialogUtils.showDialogWithOneButton(context, null,
                context.getString(R.string.network_error), null);
        // no dialog is created while the activity is finishing
        if (dialog != null) {
            dialog.show();
        }
    }
}
