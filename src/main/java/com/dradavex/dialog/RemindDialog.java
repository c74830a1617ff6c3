/*
 * Builds a nearly full-width dialog whose scrollable body comes from a view the caller supplies,
 * with a close image that cancels it. Builder.create inflates the frame, asks
 * OnSetViewListener.onSetView for the content, places it in the ScrollView and then sets the
 * window width.
 */
package com.dradavex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dradavex.R;
import com.ralsanix.ComBase;

public class RemindDialog extends Dialog {

    public RemindDialog(Context context) {
        super(context);
    }

    public RemindDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RemindDialog(Context context, boolean cancelable,
                          OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private RemindDialog dialog;
        private OnSetViewListener viewListener;

        public Builder(Context context, OnSetViewListener viewListener) {
            this.context = context;
            this.viewListener = viewListener;
        }

        @SuppressWarnings("deprecation")
        public RemindDialog create() {
            dialog = new RemindDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_remind, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            ScrollView scrollView = (ScrollView) layout.findViewById(R.id.layout);
            // The listener receives the inflater, the ScrollView as parent and the dialog itself,
            // and must return a view not yet attached to a parent, because addView attaches it
            // next; a ScrollView accepts only one direct child, so the layout's ScrollView has to
            // be empty.
            View childView = viewListener.onSetView(inflater, scrollView, dialog);

            scrollView.addView(childView);


            ImageView remindClose = (ImageView) layout.findViewById(R.id.close);

            remindClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel, unlike dismiss, also triggers any OnCancelListener set on the dialog
                    // before closing it.
                    dialog.cancel();
                }
            });

            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The width is 99% of ComBase.SCREEN_WIDTH, truncated by the int cast, so 1080 gives
            // 1069.
            lp.width = (int) (ComBase.SCREEN_WIDTH * 0.99);
            dialogWindow.setAttributes(lp);
            return dialog;
        }
    }

    public interface OnSetViewListener extends DialogInterface.OnClickListener {
        View onSetView(LayoutInflater inflater, ViewGroup viewGroup, RemindDialog dialog);
    }
}
