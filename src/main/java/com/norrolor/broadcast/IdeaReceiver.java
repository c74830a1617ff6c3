/*
 * Handles the share-to-me broadcast. An intent with action ShareMe_Action that carries a
 * serialized ShareMeInfo under the key 'ShareMeInfo' opens a SimpleDialog asking the user to
 * accept or refuse. Both buttons get a DialogOnClickListener built with that ShareMeInfo. Intents
 * with another action, no extras or no ShareMeInfo show nothing.
 */
package com.norrolor.broadcast;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norrolor.R;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.dialog.SimpleDialog;
import com.norrolor.helper.Lg;

// 即时响应动作
public class IdeaReceiver extends BroadcastReceiver {

    public static final String ShareMe_Action = "com.Action.ShareMeAction";
    private static final String TAG = IdeaReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String nAction = intent.getAction();
        Lg.i(TAG, "收到来自 :" + nAction);
        Bundle bundle = intent.getExtras();
        // The constant is the receiver of equals, so a null action simply fails the check.
        if (ShareMe_Action.equals(nAction)) {
            showShareMeDialog(context, bundle);
        }
    }

    private void showShareMeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("tesss");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog is built only when both the bundle and the deserialized ShareMeInfo are present.
     */
    private void showShareMeDialog(Context context, Bundle bundle) {
        if (bundle != null) {
            ShareMeInfo nShareMeInfo = (ShareMeInfo) bundle
                    .getSerializable("ShareMeInfo");
            if (nShareMeInfo != null) {
                SimpleDialog simple = SimpleDialog.bulid(context,
                        R.style.SimpleDialog)
                        .setTitle(context.getString(R.string.ShareTip))
                        .setContent(context.getString(R.string.IsReceive))
                        .setPositiveButton(context.getString(R.string.Accept),
                                new DialogOnClickListener(nShareMeInfo))
                        .setNegativeButton(context.getString(R.string.Refuse),
                                new DialogOnClickListener(nShareMeInfo));
                simple.create();
                simple.show();
            }
        }
    }

    /**
     * Keeps the ShareMeInfo of the dialog it serves, but onClick reads only which, the
     * DialogInterface button constant of the pressed button, and logs it.
     */
    private class DialogOnClickListener implements DialogInterface.OnClickListener {

        private ShareMeInfo nShareMeInfo;

        public DialogOnClickListener(ShareMeInfo nShareMeInfo) {
            this.nShareMeInfo = nShareMeInfo;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Lg.i(TAG, "分享给我对话框，which :" + which);
        }
    }
}
