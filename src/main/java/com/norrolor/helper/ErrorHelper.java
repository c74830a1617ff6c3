/*
 * Turns a numeric error code from a request into a toast, choosing a localized string for each
 * known code. Callers get an instance through getE and call showError. Codes 1006 and 1016 go on
 * to parseEvent, which decides by the event code instead. Codes 1005 and 1021 also set a static
 * flag and send a broadcast. Any unlisted code shows the timeout text followed by the number.
 */
package com.norrolor.helper;

import android.content.Context;
import android.content.Intent;

import com.norrolor.R;
import com.norrolor.broadcast.MyJumpReceiver;
import com.norrolor.data.EnumEvent;
import com.norrolor.widget.PushPopupsUtils;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

public class ErrorHelper {
	private Context context;

	private ErrorHelper(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new helper bound to the given context, and nothing is kept between calls.
	 */
	public static ErrorHelper getE(Context context) {
		return new ErrorHelper(context);
	}

	public void showError(int errorCode, String result,int eventCode) {
		// A null context ends the call with nothing shown, since every branch needs the context to
		// read strings or show a toast.
		if (context == null){
			return;
		}
		
		
		switch (errorCode) {

		case -4: {
			Tt.show(context,
					context.getString(ComBase.NET_FAIL_REMIND_RES));
		}
			break;

		case 10000: {
			Tt.show(context,
					context.getString(ComBase.NET_FAIL_REMIND_RES));
		}
			break;
		case 1006: {
			// Here the event code and result decide what appears, not the error code; an event
			// that parseEvent does not match shows nothing.
			parseEvent(context, eventCode, result);
		}
			break;
		case 1016: {
			parseEvent(context, eventCode, result);
		}
			break;
		case 1004: {
			// the server's own message is shown as is
			Tt.show(context, result);
		}
			break;
		case 1009: {
			Tt.show(context,
					context.getString(R.string.SubmitParamError));
		}
			break;
		case 1005:
		case 1021: {
			// Sets the static flag on PushPopupsUtils, shows the message, then broadcasts the
			// PUSH_RELOAD action through the same context; 1005 and 1021 both take this path.
			PushPopupsUtils.systemOut = true;
			Tt.show(context,
					context.getString(R.string.error_token_fail));

			Intent intent = new Intent();
			intent.setAction(MyJumpReceiver.PUSH_RELOAD);
			context.sendBroadcast(intent);

		}
			break;
		case 1003: {
			Tt.show(context,
					context.getString(R.string.UserLoginError));
		}
			break;

		case 999: {
			Tt.show(context,
					context.getString(R.string.SubmitUnknownError));
		}
			break;

		case 710://已经注册
		{
			// This branch uses showTop rather than show, unlike the other codes.
			Tt.showTop(context, context.getString(R.string.alreadyRegister));
		}
			break;
		case 404: {
			Tt.show(context,
					context.getString(R.string.VerificationError));
		}
			break;
		case 3003:
		case 3004: {
			Tt.show(context,
					context.getString(R.string.plsSetCorrectVerification));
		}
			break;
		case 3002: {
			Tt.show(context,
					context.getString(R.string.error_verification_fail));
		}
			break;
		case 3013: {
			Tt.show(context,
					context.getString(R.string.noFoundLoginName));
		}
			break;
		case 3007:{
			Tt.show(context,
					context.getString(R.string.alreadyRegister));
		}
			break;
		case 3029:{
			Tt.show(context,
					context.getString(R.string.RegisterPhoneNoBind));
		}
			break;
		case 3030:{
			Tt.show(context,
					context.getString(R.string.RegisterEMailNoBind));
		}
			break;
		case 3032:{
			Tt.show(context,
					context.getString(R.string.personal_update_fail_tel_exists));
		}
			break;
		case 3033:{
			Tt.show(context,
					context.getString(R.string.EmailAlreadyBind));
		}
			break;
		case 3034:{
			Tt.show(context,
					context.getString(R.string.AlreadyFriend));
		}
			break;
	
		case  3036:{
			Tt.show(context,
					context.getString(R.string.NoAddSelf));
		}
			break;
		case  3037:{
			Tt.show(context,
					context.getString(R.string.FriendAcceptIng));
		}
			break;
		case  3038:{
			Tt.show(context,
					context.getString(R.string.add_friend_fail));
		}
			break;
		case 4005:{
			Tt.show(context,
					context.getString(R.string.ShareError4005));
		}
			break;
		case 6002:
		// 6002 and 106002 show the same message.
		case 106002:

		{
			Tt.show(context,
					context.getString(R.string.CanNotDelIpc));
		}
			break;
		case 1023: {
			
			Tt.show(context,
					context.getString(R.string.error_time));
			break;

		}

		default:
			// For example, an unlisted code 502 shows the fail_timeout text, a space, then 502.
			Tt.show(context, context.getString(R.string.fail_timeout)+" "+errorCode);
			break;
		}

	}

	private void parseEvent(Context context, int code, String result) {
		EnumEvent event = EnumEvent.intMapValue(code);

		// The two switches run one after the other and do not depend on each other: this one tests
		// the raw code, the next tests the mapped enum.
		switch (code) {
		case 726: {
			Tt.show(context,
					context.getString(R.string.NoNewVersionsOfService));

		}
			break;
		default:
			break;
		}

		switch (event) {
		case GetNewEzCameraIdInfo:{
			// The result text is first passed through transferUTF8, then shown as the toast text.
			Tt.show(context,
					ComBase.transferUTF8(result));
		}
			break;

		default:
			break;
		}
	}

}
