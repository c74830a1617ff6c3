/*
 * Builds a near-full-width dialog whose body is supplied by the caller. Builder.create inflates a
 * frame holding a scroll view, a close button and an optional title. It asks the OnSetViewListener
 * for the content view and places it inside the scroll view. The listener receives the dialog
 * before it is shown, so the content view can wire its own controls to it.
 */
package com.norrolor.dialog;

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
import android.widget.TextView;

import com.norrolor.R;
import com.ralsanix.ComBase;

public class RemindDialog extends Dialog {

    public RemindDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RemindDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RemindDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private OnSetViewListener viewListener;
        private RemindDialog dialog;
        /**
         * null leaves the layout's own title text unchanged.
         */
        private String titleString=null;

        public Builder(Context context, OnSetViewListener viewListener) {
            this.context = context;
            this.viewListener = viewListener;
        }

        public Builder setTitle(String title) {
            titleString = title;
            return this;
        }

        public RemindDialog create() {
            dialog = new RemindDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 实例化自定义主题的布局文件
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_remind, null);

            // 将布局文件设置给Dialog
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ScrollView scrollView = (ScrollView) layout.findViewById(R.id.layout);
            // A ScrollView accepts a single direct child, so the view returned here becomes its
            // whole content, and the scroll view in the layout must start empty.
            View contentView = viewListener.onSetView(inflater, scrollView, dialog);
            scrollView.addView(contentView);
            ImageView close = (ImageView) layout.findViewById(R.id.close);
            // 关闭按钮点击事件
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses cancel rather than dismiss, so a cancel listener set on the dialog also
                    // runs as it closes.
                    dialog.cancel();
                }
            });
            if (titleString != null) {
                TextView titleStringTv = (TextView) layout.findViewById(R.id.title_string);
                titleStringTv.setText(titleString);
            }
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // 99% of ComBase.SCREEN_WIDTH: a width of 1080 px gives 1069.2, truncated to 1069.
            lp.width = (int) (ComBase.SCREEN_WIDTH * 0.99); // 宽度
            dialogWindow.setAttributes(lp);
            return dialog;
        }
    }

    /**
     * onSetView returns the content view without attaching it; create adds it to the container
     * itself.
     */
    public interface OnSetViewListener extends DialogInterface.OnClickListener {
        View onSetView(LayoutInflater inflater, ViewGroup container, RemindDialog dialog);
    }
}
