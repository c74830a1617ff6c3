/*
 * Keeps one shared instance that requests greeting/banner ads (event 713) and news pages (event
 * 714) through the shared HttpUtil, parses the JSON replies in onSuccess, and passes each result
 * to the single registered OnManageCallBack with one of the SUCCESS_* type constants. setmCallBack
 * must run before replies arrive, because with no callback onSuccess returns before touching any
 * state. The banner URL list lives in the static adsPicsURL, which the constructor seeds with one
 * bundled image and each non-empty banner reply replaces. Loading-screen ads are passed on only
 * once per instance, guarded by isLoadIndexAds.
 */
package com.dradavex.control;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dradavex.R;
import com.dradavex.helper.BitmapHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/************************************************************
 * 说明: 这里处理广告和养老资讯的请求
 * 1、暂时不使用缓存
 **********************************************************/
public class AdsAndNewsManage implements HttpUtil.OnHttpCallback, HttpUtil.onObtainBitMapListener {
    //请求结果分类

    public static final int SUCCESS_LOAD_ADS = 0,SUCCESS_LOAD_ADS_PIC = 1,SUCCESS_LOAD_NEWS = 2,SUCCESS_LOAD_LOADING_ADS_PIC = 3;
    private String TAG = AdsAndNewsManage.class.getSimpleName();
    private HttpUtil util;
    private static AdsAndNewsManage mManage;
    private HttpUtil.OnManageCallBack mCallBack;
    /**
     * Last greeting text read from a 713 reply; only the first entry's "greeting" value is kept.
     */
    private String adsString = "";
    private String indexPicURL = "";
    /**
     * Latch set the first time a non-empty "loadingAds" list is seen and never reset, so later 713
     * replies skip loading-ads handling.
     */
    private boolean isLoadIndexAds = false;


    /**
     * Adds the bundled image's resource id, as a string, so the banner list holds one entry before
     * any banner reply replaces the list.
     */
    private AdsAndNewsManage () {
        util = HttpUtil.getI();
        adsPicsURL.add(String.valueOf(R.mipmap.ads3));
    }

    /**
     * Creates the instance on the first call and returns that same instance afterward.
     */
    public static AdsAndNewsManage getInstance () {
        if (mManage == null) {
            mManage = new AdsAndNewsManage();
        }
        return mManage;
    }

    //在使用前必须先设置该回调，否则无法将消息进行更新
    public void setmCallBack (HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    //获取顶部的显示的广告和图片URL路径(图标路径吧)
    public void getAdsInfo () {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("start", "0");
        param.put("limit", "10");
        // Registers this object on the shared HttpUtil before the request, so the reply reaches
        // onSuccess/onError tagged with event code 713.
        util.setEntireCallback(this);
        util.Get("ads", param, 713);
    }

    //获取养老资讯的信息
    public void getNewInfo (int page) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Pages are zero-based blocks of ten: page 2 sends start "20", limit "10".
        param.put("start", page * 10 + "");
        param.put("limit", "10");
        util.setEntireCallback(this);
        util.Get("news", param, 714);
    }

    //广告图片URL存放
    public static ArrayList<String> adsPicsURL = new ArrayList<>();
    /**
     * Counter that names saved loading images "0", "1", …; reset to 0 by downloadLoadingPic.
     */
    private int nameIndex = 0;

    @Override
    public void onSuccess (int code, String result, int eventCode) {
        Lg.i(TAG, "onSuccess result:" + result);
        if (mCallBack == null) {
            return;
        }
        switch (eventCode) {
            case 713: {
                List<HashMap<String, String>> resultMap = null;
                //获取祝福语的数据
                resultMap = JsonHelper.obtianFieldMaps(result, "greetings");
                // Callback fires only for a non-empty greeting; an empty or missing value leaves
                // the listener without a greeting event.
                if (mCallBack != null && resultMap != null && resultMap.size() != 0) {
                    adsString = "";
                    adsString = resultMap.get(0).get("greeting");
                    if (!TextUtils.isEmpty(adsString)) {
                        mCallBack.onManageListener(code, SUCCESS_LOAD_ADS, adsString);
                    }
                }
                //获取横幅广告数据
                resultMap = JsonHelper.obtianFieldMaps(result, "bannerAds");
                if (mCallBack != null && resultMap != null && resultMap.size() != 0) {
                    // List is replaced only when the reply has banner entries; an absent or empty
                    // "bannerAds" keeps the previous URLs.
                    adsPicsURL = new ArrayList<>();
                    for (HashMap<String, String> map : resultMap) {
                        String picUri = map.get("adPic");
                        // Only URLs ending in jpg, jpeg or png are kept, e.g. a ".gif" banner is
                        // dropped; if all are dropped the list ends empty and no callback is made.
                        if (picUri.endsWith("jpg") || picUri.endsWith("jpeg") || picUri.endsWith("png")) {
                            adsPicsURL.add(picUri);
                        }
                    }
                    if (adsPicsURL.size() != 0) {
                        mCallBack.onManageListener(code, SUCCESS_LOAD_ADS_PIC, adsPicsURL);
                    }
                }
                //获取首页广告数据
                resultMap = JsonHelper.obtianFieldMaps(result, "loadingAds");
                if (isLoadIndexAds == false && mCallBack != null && resultMap != null && resultMap.size() != 0) {
                    isLoadIndexAds = true;
                    ArrayList<String> loadAdsPic = new ArrayList<>();
                    for (HashMap<String, String> map : resultMap) {
                        String picUri = map.get("adPic");
                        if (picUri.endsWith("jpg") || picUri.endsWith("jpeg") || picUri.endsWith("png")) {
                            loadAdsPic.add(picUri);
                        }
                    }
                    if (loadAdsPic.size() != 0) {
                        mCallBack.onManageListener(code, SUCCESS_LOAD_LOADING_ADS_PIC, loadAdsPic);
                    }
                }
            }
            break;
            case 714: {
                if (mCallBack != null) {
                    // Callback fires even when parsing yields null or nothing, passing an empty
                    // list, so the listener always gets a SUCCESS_LOAD_NEWS answer to a 714 reply.
                    List<HashMap<String, String>> newsInfo = JsonHelper.transHashMaps(result);
                    ArrayList<News> news = new ArrayList<>();
                    if (newsInfo != null && newsInfo.size() != 0) {
                        for (HashMap<String, String> temp : newsInfo) {
                            News n = new News();
                            n.setNewId(temp.get("newsId"));
                            n.setTitle(temp.get("title"));
                            n.setContent(temp.get("newsContent"));
                            n.setThumb(temp.get("thumb"));
                            n.setAddOn(temp.get("addOn"));
                            news.add(n);
                        }
                    }
                    mCallBack.onManageListener(code, SUCCESS_LOAD_NEWS, news);
                }
            }
            break;
        }
    }

    @Override
    public void onError (int code, String result, int eventCode) {
        Lg.e(TAG, "onError \n code :" + code + "  result:" + result);
        //这里对用户进行某些特淑处理
        if (mCallBack != null) {
            if (ComBase.mode == 0) {
            }
            // Switches on the status code rather than the event code; 4002 forwards the response
            // text under SUCCESS_LOAD_ADS, so the listener treats it as greeting text, while
            // others pass the event code with null data.
            switch (code) {
                case 714: {
                    mCallBack.onManageListener(code, eventCode, null);
                }
                break;
                case 4002: {
                    if (mCallBack != null) {
                        mCallBack.onManageListener(code, SUCCESS_LOAD_ADS, result);
                    }
                }
                break;
                default: {
                    mCallBack.onManageListener(code, eventCode, null);
                }
                break;
            }
        }
    }

    /*启动之后
    下载loading启动页，这里做下载
     */
    private void downloadLoadingPic (ArrayList<String> loadAdsPic) {
        // Resets the counter so files are numbered from "0" in the order success callbacks arrive.
        nameIndex = 0;
        for (String uri : loadAdsPic) {
            util.setBitMapCallback(this);
            util.GetBitMapWithDelaySave(uri);
        }
    }

    @Override
    public void onBitMapSuccess (int successCode, Bitmap bitmap, int eventCode) {
        // A null bitmap is not saved and does not use up a file index.
        if (bitmap != null) {
            Log.v("Ban", "引导下载完成" + nameIndex);
            BitmapHelper.onSave(SysApp.context, bitmap, String.valueOf(nameIndex++));
        }
    }

    /**
     * Download errors are ignored; the file counter does not advance.
     */
    @Override
    public void onBitMapError (int errorCode, String result, int eventCode) {

    }
}
