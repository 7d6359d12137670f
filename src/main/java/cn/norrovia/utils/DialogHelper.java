/*
 * Builds and shows AlertDialogs on the given activity with a message, an optional cancel button
 * and a confirm button, and returns the shown dialog. The short forms set both dismissal flags to
 * false, so only a button can close the dialog. Each button closes the dialog. When a listener was
 * passed for it, that listener also gets the clicked Button view.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The SDK's message dialogs.
 */
public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();

    /**
     * Receives the Button that was pressed, not the dialog.
     */
    public interface ClickListener {
        void onClick(android.view.View view);
    }

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /** Two buttons; the dialog cannot be dismissed without one of them. */
    public AlertDialog showDialog(Activity activity, String message, String cancelText, String confirmText,
                                  ClickListener cancel, ClickListener confirm) {
        return showDialog(activity, message, cancelText, confirmText, cancel, confirm, false, false);
    }

    /**
     * A message with a cancel and a confirm button; a null cancelText leaves the cancel button
     * out. A null listener only closes the dialog.
     */
    public AlertDialog showDialog(Activity activity, String message, String cancelText, String confirmText,
                                  final ClickListener cancel, final ClickListener confirm,
                                  boolean cancelable, boolean canceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
        if (cancelText != null) {
            // Without a negative button only confirm shows, which is how showAlert makes a
            // one-button dialog.
            builder.setNegativeButton(cancelText, listener(cancel));
        }
        builder.setPositiveButton(confirmText, listener(confirm));
        AlertDialog dialog = builder.create();
        // Set on the dialog after create, since the builder has no setter for touches outside;
        // with cancelable false, the back key does not close it either.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /** One button. */
    public AlertDialog showAlert(Activity activity, String message, String buttonText, ClickListener listener) {
        return showDialog(activity, message, null, buttonText, null, listener, false, false);
    }

    private static DialogInterface.OnClickListener listener(final ClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE here, so getButton returns the
                    // view that was pressed.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
