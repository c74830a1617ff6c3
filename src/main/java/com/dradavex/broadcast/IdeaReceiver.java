/*
 * Handles ShareMe_Action by reading a ShareMeInfo from the extras under "ShareMeInfo" and showing
 * an accept/refuse SimpleDialog. Both buttons share DialogOnClickListener, whose click handler
 * logs which button was pressed.
 */
package com.dradavex.broadcast;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dradavex.R;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.dialog.SimpleDialog;
import com.dradavex.helper.Lg;

public class IdeaReceiver extends BroadcastReceiver {
    /**
     * 分享给我进来的广播
     */
    public static final String ShareMe_Action = "com.Action.ShareMeAction";


    private static final String TAG = IdeaReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String nAction = intent.getAction();
        Lg.i(TAG, "收到来自 :" + nAction);
        intent.getExtras();
        if (ShareMe_Action.equals(nAction)) {
            showShareMeDialog(context, intent.getExtras());

        }
    }

    /**
     * 显示分享的提示框
     */
    private void showShareMeDialog(Context context,Bundle bundle){
        // A missing bundle, or a bundle without the info, shows no dialog at all.
        if(bundle != null){
            ShareMeInfo nShareMeInfo = (ShareMeInfo) bundle.getSerializable("ShareMeInfo");
            if(nShareMeInfo != null){
                SimpleDialog dialog = SimpleDialog.bulid(context, R.style.SimpleDialog);
                dialog.setTitle(context.getString(R.string.ShareTip)).
                        setContent(context.getString(R.string.IsReceive)).
                        setPositiveButton(context.getString(R.string.Accept), new DialogOnClickListener(nShareMeInfo)).
                        setNegativeButton(context.getString(R.string.Refuse), new DialogOnClickListener(nShareMeInfo));
                // create is called before show.
                dialog.create();
                dialog.show();
            }
        }
    }


    private void showShareMeDialog(Context context){
        AlertDialog dialog = new AlertDialog.Builder(context) .setTitle("tesss").create();
        dialog.show();
    }
    /**
     * Keeps the share info it was built with. Its onClick only logs the button code, so accept and
     * refuse behave the same.
     */
    private class DialogOnClickListener implements DialogInterface.OnClickListener {
        private ShareMeInfo nShareMeInfo;

        public DialogOnClickListener(ShareMeInfo info) {
            nShareMeInfo = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Lg.i(TAG, "分享给我对话框，which :"
                    + which);
        }
    }
}
