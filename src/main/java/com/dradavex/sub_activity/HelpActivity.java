/*
 * Help screen that fetches OEM details from the server and shows them in a dialog. initView sends
 * a GET to "oem/info" with the stored token and registers this activity as the HttpUtil callback.
 * onSuccess parses the GetActivation response into oem, and onDestroy removes the callback. Three
 * of the four buttons call showHelp, which does nothing while oem is null, so they have no effect
 * until a response has been parsed. The fourth button opens HelpCommonProblemActivity.
 */
package com.dradavex.sub_activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.data.EnumEvent;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.Oem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class HelpActivity extends MyBaseActivity implements HttpUtil.OnHttpCallback {

    private final static String TAG = HelpActivity.class.getSimpleName();

    private Oem oem;

    public HelpActivity() {
        layoutResID = R.layout.activity_help;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        getOemInfo();
    }

    @Override
    public void initButton() {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // help_online, help_center and help_report all show the same OEM dialog.
                if (id == R.id.help_online) {
                    showHelp();
                } else if (id == R.id.help_common) {
                    goNextActivity(HelpCommonProblemActivity.class);
                } else if (id == R.id.help_center) {
                    showHelp();
                } else if (id == R.id.help_report) {
                    showHelp();
                }
            }
        };

        findViewById(R.id.help_online).setOnClickListener(onClickListener);
        findViewById(R.id.help_common).setOnClickListener(onClickListener);
        findViewById(R.id.help_center).setOnClickListener(onClickListener);
        findViewById(R.id.help_report).setOnClickListener(onClickListener);
    }

    @Override
    public void initListView() {

    }

    private void goNextActivity(Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }

    private void showHelp() {
        // If the request failed or has not returned yet, oem is null and no dialog appears.
        if (oem != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(getString(R.string.help_oem_info_company, oem.getName()));
            // Hotline and homepage lines are appended only when those values are non-empty; the
            // company line is always present.
            if (!TextUtils.isEmpty(oem.getHotline())) {
                stringBuffer.append(getString(R.string.help_oem_info_tel, oem.getHotline()));
            }
            // The jump button is added only when a homepage exists. It opens the URL with
            // ACTION_VIEW and only logs when no app can handle it.
            if (!TextUtils.isEmpty(oem.getHomepage())) {
                stringBuffer.append(getString(R.string.help_oem_info_website, oem.getHomepage()));
                // 设置肯定按钮
                builder.setPositiveButton(R.string.help_jump, new DialogInterface.OnClickListener() {
                    // 监听click事件
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(oem.getHomepage())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(oem.getHomepage()));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Lg.i(TAG, "no activity for homepage " + oem.getHomepage());
                            }
                        }
                    }
                });
            }

            builder.setTitle(R.string.Sys_Warning).setMessage(stringBuffer.toString())
                    .setNegativeButton(R.string.Sys_Cancel, new DialogInterface.OnClickListener() {
                        // 监听cancel事件
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            // Walks the shown dialog's decor view so that URLs in its text become clickable links.
            AlertDialog dialog = builder.show();
            Window window = dialog.getWindow();
            ViewGroup mView = (ViewGroup) window.getDecorView();
            setWebURL(mView);
        }
    }

    /**
     * Recurses through ViewGroups and, on each TextView leaf, turns on web-URL autolinking. The
     * text is set again because a new auto-link mask only applies to text set after it.
     */
    private void setWebURL(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup mView = (ViewGroup) view;
            for (int i = 0; i < mView.getChildCount(); i++) {
                setWebURL(mView.getChildAt(i));
            }
        } else {
            if (view instanceof TextView) {
                TextView content = (TextView) view;
                String message = content.getText().toString();
                int resId = Linkify.WEB_URLS;
                content.setAutoLinkMask(resId);
                content.setText(message);
            }
        }
    }

    // 回调函数
    @Override
    public void onSuccess(int onCode, String responseJson, int callType) {
        // Only GetActivation responses are handled; on JSONException oem keeps its previous value.
        EnumEvent event = EnumEvent.intMapValue(callType);
        Lg.i(TAG, "success :" + responseJson);
        switch (event) {
            case GetActivation:
                try {
                    oem = JsonHelper.parseObject(responseJson, Oem.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int onCode, String responseJson, int callType) {
        // Failure is only logged, so oem keeps its previous value and the help dialogs stay
        // unavailable if it was null.
        Lg.i(TAG, "error " + responseJson);
        Lg.i(TAG, "取OEM信息失败");
    }

    @Override
    protected void onDestroy() {
        // Clears the callback registered in getOemInfo so HttpUtil no longer holds this activity
        // as its callback.
        HttpUtil.getI().setEntireCallback(null);
        super.onDestroy();
    }

    /**
     * The params map is empty. The request is tagged with GetActivation's code so onSuccess can
     * recognise it, and it is sent with the token stored under "ToKen".
     */
    private void getOemInfo() {
        Map<String, String> params = new HashMap<String, String>();
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Get("oem/info", params, EnumEvent.GetActivation.getInt(),
                MySampleDate.get().getStringValue("ToKen"));
    }
}
