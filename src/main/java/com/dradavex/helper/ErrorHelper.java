/*
 * Turns server error codes into toast messages for the user. A caller gets an instance from getE
 * with a Context, then passes showError the request's error code, the raw result text and an event
 * code. Most codes map to a fixed string resource, and 1004 shows the result text itself. Token
 * errors also send a reload broadcast, and codes 1006 and 1016 go to parseEvent, which decides by
 * the event code. Codes not listed show nothing.
 */
package com.dradavex.helper;

import android.content.Context;
import android.content.Intent;

import com.dradavex.R;
import com.dradavex.broadcast.MyJumpReceiver;
import com.dradavex.data.EnumEvent;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

public class ErrorHelper {
    private Context context;

    private ErrorHelper(Context c) {
        this.context = c;
    }

    /**
     * Each call builds a new instance, so nothing is cached between calls.
     */
    public static ErrorHelper getE(Context c) {
        return new ErrorHelper(c);
    }

    /**
     * eventCode is read only for codes 1006 and 1016, and result only for 1004 and those two
     * codes.
     */
    public void showError(int requestId, String result, int eventCode) {
        if (context == null)
            return;
        switch (requestId) {
            case -4:
                Tt.show(context, context.getString(ComBase.NET_FAIL_REMIND_RES));
                break;
            case 999:
                Tt.show(context, context.getString(R.string.SubmitUnknownError));
                break;
            case 1005:
            case 1021:
                Tt.show(context, context.getString(R.string.error_token_fail));
                // After the toast, an intent with the PUSH_RELOAD action is broadcast so that a
                // registered receiver can react to the failed token.
                Intent intent = new Intent();
                intent.setAction(MyJumpReceiver.PUSH_RELOAD);
                context.sendBroadcast(intent);
                break;
            case 1003:
                Tt.show(context, context.getString(R.string.UserLoginError));
                break;
            case 1004:
                Tt.show(context, result);
                break;
            case 1006:
            case 1016:
                parseEvent(context, eventCode, result);
                break;
            case 1009:
                Tt.show(context, context.getString(R.string.SubmitParamError));
                break;
            case 3002:
                Tt.show(context, context.getString(R.string.error_verification_fail));
                break;
            case 3003:
                Tt.show(context, context.getString(R.string.plsSetCorrectVerification));
                break;
            case 3004:
                Tt.show(context, context.getString(R.string.plsSetCorrectVerification));
                break;
            case 3030://电子邮件未绑定
                Tt.show(context, context.getString(R.string.RegisterEMailNoBind));
                break;
            case 3029://手机号码未绑定
                Tt.show(context, context.getString(R.string.RegisterPhoneNoBind));

                break;
            case 3033:
                Tt.show(context, context.getString(R.string.EmailAlreadyBind));
                break;
            case 3032:
                Tt.show(context, context.getString(R.string.personal_update_fail_tel_exists));
                break;
            case 3013:
                Tt.show(context, context.getString(R.string.noFoundLoginName));
                break;
            case 3007:// 已注册
                Tt.show(context, context.getString(R.string.alreadyRegister));
                break;
            case 710:
                // Only this code uses showTop instead of show, although it shows the same text as
                // 3007.
                Tt.showTop(context, context.getString(R.string.alreadyRegister));
                break;
            case 404://Http 404
                Tt.show(context, context.getString(R.string.VerificationError));
                break;
            case 3034://已是好友
                Tt.show(context, context.getString(R.string.AlreadyFriend));
                break;
            case 3036://添加自己做好友
                Tt.show(context, context.getString(R.string.NoAddSelf));
                break;
            case 3012:
                Tt.show(context, context.getString(R.string.activation_fail_lock));
                // 继续显示 activation_mismatch
            case 3031:
                Tt.show(context, context.getString(R.string.activation_mismatch));
                break;
            case 1023:
                Tt.show(context, context.getString(R.string.error_time));
                break;
            case 3038://添加好友失败
                Tt.show(context, context.getString(R.string.add_friend_fail));

                break;
            case 3037:
                Tt.show(context, context.getString(R.string.FriendAcceptIng));
                break;
            case 4005:
                Tt.show(context, context.getString(R.string.ShareError4005));
                break;
            case 6002:
            case 106002:
                Tt.show(context, context.getString(R.string.CanNotDelIpc));
                break;
            case 10000:
                Tt.show(context, context.getString(ComBase.NET_FAIL_REMIND_RES));
                break;
            default:
                break;

        }

    }

    private void parseEvent(Context context, int sourceEvent, String result) {
        // The raw code and its EnumEvent mapping are checked separately. Code 726 adds its own
        // toast, then execution falls into the empty default, and the second switch can still add
        // one.
        EnumEvent event = EnumEvent.intMapValue(sourceEvent);
        switch (sourceEvent) {
            case 726: //没有新版本
                Tt.show(context, context.getString(R.string.NoNewVersionsOfService));
            default:

        }
        switch (event) {
            case GetNewEzCameraIdInfo:
                // For this event, the result text is converted through ComBase.transferUTF8 before
                // it is shown.
                Tt.show(context, ComBase.transferUTF8(result));
                break;
            default:
                break;
        }
    }
}
