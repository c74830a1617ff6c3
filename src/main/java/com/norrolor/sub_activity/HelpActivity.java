/*
 * Help menu offering vendor contact details fetched from the server, a common-problems screen, and
 * a restart path. When created with the exit extra, it schedules the app's launch intent and ends
 * the process instead of building the screen. Otherwise initView posts the company key and token
 * to oem/identification with this activity as the HttpUtil callback, and onSuccess stores the
 * parsed Oem. Three of the buttons show a dialog built from that Oem, which does nothing until the
 * reply has arrived; onDestroy clears the callback.
 */
package com.norrolor.sub_activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Oem;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.HashMap;

import org.json.JSONException;

public class HelpActivity extends MyBaseActivity implements HttpUtil.OnHttpCallback {

    private static String TAG = HelpActivity.class.getSimpleName();
    /**
     * Null until a GetActivation reply parses; showHelp checks it before building the dialog.
     */
    private Oem oem;


    public HelpActivity() {
        layoutResID = R.layout.activity_help;
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restart path: the launcher intent is set to fire one second later through AlarmManager,
        // then the activity finishes and System.exit ends the process.
        if (getIntent().getBooleanExtra("exit", false)) {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
            finish();
            System.exit(0);
        } else {
            super.initActivity();
        }
    }


    @Override
    public void initView() {
        getOemInfo();
    }


    @Override
    public void initButton() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                // Online help, help center and report all show the same vendor dialog.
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
        findViewById(R.id.help_online).setOnClickListener(listener);
        findViewById(R.id.help_common).setOnClickListener(listener);
        findViewById(R.id.help_center).setOnClickListener(listener);
        findViewById(R.id.help_report).setOnClickListener(listener);
    }


    @Override
    public void initListView() {

    }


    private void goNextActivity(Class<?> c) {
        Intent intent = new Intent(activity, c);
        startActivity(intent);
    }


    private void showHelp() {
        if (oem != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The company name is always included; the hotline line, the homepage line and the
            // button that opens the homepage are added only when those values are non-empty.
            StringBuffer message = new StringBuffer();
            message.append(getString(R.string.help_oem_info_company, oem.getCompany().getName()));
            if (!TextUtils.isEmpty(oem.getCompany().getHotline())) {
                message.append(getString(R.string.help_oem_info_tel, oem.getCompany().getHotline()));
            }
            if (!TextUtils.isEmpty(oem.getCompany().getHomepage())) {
                message.append(getString(R.string.help_oem_info_website, oem.getCompany().getHomepage()));
                builder.setPositiveButton(R.string.help_jump, (dialog2, which) -> {
                    if (!TextUtils.isEmpty(oem.getCompany().getHomepage())) {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(oem.getCompany().getHomepage()));
                        try {
                            // If no app can open the homepage URL, the failure is only logged.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Lg.i(TAG, "no activity for homepage " + oem.getCompany().getHomepage());
                        }
                    }
                });
            }
            builder.setTitle(R.string.Sys_Warning)
                    .setMessage(message.toString())
                    .setNegativeButton(R.string.Sys_Cancel, (dialog2, which) -> {

                    })
                    .create();
            // The dialog is shown first so its window and views exist when setWebURL walks them.
            Dialog dialog = builder.show();
            Window window = dialog.getWindow();
            ViewGroup viewGroup = (ViewGroup) window.getDecorView();
            setWebURL(viewGroup);
        }
    }


    /**
     * Walks the view tree depth first and turns web addresses in every TextView leaf into links;
     * the text is set again because the auto-link mask applies when text is set.
     */
    private void setWebURL(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                setWebURL(group.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView textView = (TextView) v;
            String s = textView.getText().toString();
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setText(s);
        }
    }


    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        // Only GetActivation replies are handled; a JSON parse failure is printed and leaves oem
        // null, so the help dialog stays unavailable.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "success :" + result);
        switch (event) {
            case GetActivation: {
                try {
                    oem = JsonHelper.parseObject(result, Oem.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    @Override
    public void onError(int errorCode, String result, int eventCode) {
        // Failures are only logged, and oem stays null.
        Lg.i(TAG, "error " + result);
        Lg.i(TAG, "取OEM信息失败");
    }


    @Override
    protected void onDestroy() {
        // Detaches this activity from the HttpUtil callback it registered in getOemInfo before it
        // is destroyed.
        HttpUtil.getI().setEntireCallback(null);
        super.onDestroy();
    }


    /**
     * companyKey comes from the set store and the token from MySampleDate.get(); the reply arrives
     * in onSuccess or onError tagged with GetActivation's code.
     */
    private void getOemInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("companyKey", MySampleDate.getI(this, "set").getStringValue("companyKey"));
        HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("oem/identification", map, EnumEvent.GetActivation.getInt(), MySampleDate.get().getStringValue("ToKen"));
    }
}
