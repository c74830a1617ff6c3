package com.norrolor.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norrolor.data.EnumEvent;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;

import java.util.HashMap;

/**
 * Answers a share offered to the user. Each button sends a PUT for the share's state id, then asks
 * the share list to refresh.
 */
public class DialogOnClickListener implements DialogInterface.OnClickListener{
	private String TAG = getClass().getSimpleName();
	private HttpUtil.OnHttpCallback callback;
	private ShareMeInfo nShareMeInfo;

	public DialogOnClickListener(ShareMeInfo shareMeInfo, HttpUtil.OnHttpCallback callback) {
		this.nShareMeInfo = shareMeInfo;
		this.callback = callback;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Lg.i(TAG, "分享给我对话框，which :"+which);
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// "确认"按钮接受分享
				HttpUtil http1 = HttpUtil.getI();
				// The shared HttpUtil instance takes this listener's callback before each Put. The
				// event code is what tells accept from reject in the reply.
				http1.setEntireCallback(callback);
				http1.Put("devices/share/check/"+nShareMeInfo.getSharedStateId()+"/accept", new HashMap<String, String>(),
						EnumEvent.AcceptShareMe.getEventCode(), MySampleDate.get().getToKen());
				if(dialog != null){
					dialog.dismiss();
				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:// "取消"按钮拒绝分享
				HttpUtil http2 = HttpUtil.getI();
				http2.setEntireCallback(callback);
				http2.Put("devices/share/check/"+nShareMeInfo.getSharedStateId()+"/reject", new HashMap<String, String>(),
						EnumEvent.RefuseShareMe.getEventCode(), MySampleDate.get().getToKen());
				if(dialog != null){
					dialog.dismiss();
				}
				break;
		}
		// This runs after every button, including any other than positive or negative, so the
		// refresh broadcast goes out even when no request was sent. The broadcast is posted to the
		// main thread one second later, so the click returns at once.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				//发送广播，通知刷新分享列表
				Intent intent = new Intent("com.hnapp.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
				SysApp.context.sendBroadcast(intent);
			}
		}, 1*1000);
	}
}
