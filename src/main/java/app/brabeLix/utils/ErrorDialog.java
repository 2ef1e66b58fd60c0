/*
 * Builds and immediately shows a non-cancelable alert when the object is constructed, titled with
 * the app name and carrying the given message. Its button dismisses it and finishes the hosting
 * activity.
 */
package app.brabeLix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.brabeLix.ContextUtil;
import app.brabeLix.R;

public class ErrorDialog extends Dialog {

    private String message;
    private String appName;
    private Context context;

    public ErrorDialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        this.appName = this.context.getResources().getString(R.string.app_name);
        this.message = message;
        // Clearing this shared flag makes failure handlers that check it, such as
        // AcceptTermsActivity's, show the network-check message instead of the raw error text.
        ContextUtil.isNetworkAvailable = false;
        showMessage(this.message);
    }

    /**
     * ShowMessage.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(appName).setMessage(msg).setCancelable(false).setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity)context).finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);

        alert.show();
    }
}
