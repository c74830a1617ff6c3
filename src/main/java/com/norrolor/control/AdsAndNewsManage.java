/*
 * Fetches greeting, banner and splash ads and paged news through the shared HttpUtil and hands the
 * parsed results to one OnManageCallBack. Requests are tagged with event code 713 for ads or 714
 * for news, and onSuccess branches on that tag. The ads reply is read in three parts, each
 * reported under its own SUCCESS_* kind. Banner URLs live in a static list that is also cached as
 * JSON under 'Ads'. A lazily created singleton; setmCallBack must be called first, since both
 * handlers do nothing while the callback is null.
 */
package com.norrolor.control;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.prirodex.commbase.ComBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrolor.R;
import com.norrolor.helper.BitmapHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;
import com.ralsanix.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsAndNewsManage implements HttpUtil.OnHttpCallback, HttpUtil.onObtainBitMapListener {
	private HttpUtil util;
	private String TAG = AdsAndNewsManage.class.getSimpleName();
	private static AdsAndNewsManage mManage;
	/** 新闻与广告栏目,0广告，1广告位图片集合,,2新闻集合,3启动界面广告图集合 **/
	public static final int SUCCESS_LOAD_ADS = 0, SUCCESS_LOAD_ADS_PIC = 1,
			SUCCESS_LOAD_NEWS = 2, SUCCESS_LOAD_LOADING_ADS_PIC = 3;
	// 问候语
	public static String adsString = "";
	// 广告位图片链接地址
	private String indexPicURL = "";
	// 广告位图片集合
	private static ArrayList<String> adsPicsURL = new ArrayList<String>();
	private HttpUtil.OnManageCallBack mCallBack;
	/**
	 * Becomes true once splash ads are reported, so later ads replies skip the loadingAds part for
	 * the life of the singleton.
	 */
	private boolean isLoadIndexAds = false;
	/**
	 * Names saved splash images in arrival order; downloadLoadingPic resets it to 0.
	 */
	private int nameIndex = 0;
	private AdsAndNewsManage() {
		util = HttpUtil.getI();
		// Starts the list with a bundled drawable id as a string, so before any reply it holds one
		// entry; getLocalAdsInfo treats a size of 1 or less as not yet loaded.
		adsPicsURL.add(String.valueOf(R.mipmap.ads3));
	}

	public static AdsAndNewsManage getInstance() {
		if (mManage == null) {
			mManage = new AdsAndNewsManage();
		}
		return mManage;
	}

	public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/** 获取广告系列的信息 **/
	public void getAdsInfo() {
		HashMap<String, String> param = new HashMap<>();
		param.put("start", "0");
		param.put("limit", "10");
		param.put("language", ComBase.isCN ? "1" : "2");
		// The callback is set on the shared HttpUtil just before each request, and the reply comes
		// back here tagged 713.
		util.setEntireCallback(this);
		util.Get("ads", param, 713);
	}

	/** 获取最新的新闻资讯，参数是对应的页面，从0开始 **/
	public void getNewInfo(int page) {
		HashMap<String, String> param = new HashMap<>();
		// Pages are zero based with 10 items each: page 2 sends start=20 and limit=10.
		param.put("start", "" + page * 10);
		param.put("limit", "10");
		param.put("language", ComBase.isCN ? "1" : "2");
		util.setEntireCallback(this);
		util.Get("news", param, 714);
	}

	@Override
	public void onSuccess(int code, String result, int eventCode) {
		Lg.i(TAG, "onSuccess result:" + result);
		if (mCallBack != null) {
			switch (eventCode) {
			case 713:
				List<HashMap<String, String>> resultMap = JsonHelper
						.obtianFieldMaps(result, "greetings");
				// 问候语
				if (mCallBack != null && resultMap != null
						&& resultMap.size() != 0) {
					adsString = "";
					// Only the first greeting is used, and an empty or missing one is not
					// reported.
					adsString = resultMap.get(0).get("greeting");
					if (!TextUtils.isEmpty(adsString)) {
						mCallBack.onManageListener(code, SUCCESS_LOAD_ADS,
								adsString);
					}
				}
				// 封面广告位
				resultMap = JsonHelper.obtianFieldMaps(result, "bannerAds");
				if (mCallBack != null && resultMap != null
						&& resultMap.size() != 0) {
					// A non-empty bannerAds part clears and refills the static list, so it mirrors
					// the latest reply.
					if (adsPicsURL == null) {
						adsPicsURL = new ArrayList<>();
					} else
						adsPicsURL.clear();
					for (HashMap<String, String> map : resultMap) {
                        String picUri = map.get("adPic");
                        // Only URLs ending in jpg, jpeg or png are kept; a gif URL, for instance,
                        // is dropped.
                        if (picUri.endsWith("jpg")
                                || picUri.endsWith("jpeg")
                                || picUri.endsWith("png"))
                            adsPicsURL.add(picUri);
                    }
					// A non-empty list is reported and saved as JSON under 'Ads'. If filtering
					// removed every URL, the cached value is cleared instead and nothing is
					// reported.
					if (adsPicsURL.size() != 0) {
						mCallBack.onManageListener(code, SUCCESS_LOAD_ADS_PIC,
								adsPicsURL);
						MySampleDate.get().saveInfo("Ads",
								new Gson().toJson(adsPicsURL));
					} else
						MySampleDate.get().clearValue("Ads");
				}
				// 启动页广告
				resultMap = JsonHelper.obtianFieldMaps(result, "loadingAds");
				// Unlike the banner list, the splash list is reported even when filtering leaves
				// it empty.
				if (!isLoadIndexAds && mCallBack != null && resultMap != null
						&& resultMap.size() != 0) {
					isLoadIndexAds = true;
					ArrayList<String> loadAdsPic = new ArrayList<>();
					String picUri;
					for (HashMap<String, String> map : resultMap) {
						picUri = map.get("adPic");
						if (picUri.endsWith("jpg")
								|| picUri.endsWith("jpeg")
								|| picUri.endsWith("png"))
							loadAdsPic.add(picUri);
					}
					mCallBack.onManageListener(code,
							SUCCESS_LOAD_LOADING_ADS_PIC, loadAdsPic);
				}
				break;
			case 714:
				if (mCallBack != null) {
					// News is reported as an empty list when the reply has no entries or cannot be
					// parsed.
					List<HashMap<String, String>> newsInfo = JsonHelper
							.transHashMaps(result);
					ArrayList<News> news = new ArrayList<News>();
					if (newsInfo != null && newsInfo.size() != 0) {
						News n;
						for (HashMap<String, String> temp : newsInfo) {
							n = new News();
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
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onError(int code, String result, int eventCode) {
		Lg.e(TAG, "onError \n code :" + code + "  result:" + result);
		if (mCallBack != null) {
			if(com.ralsanix.ComBase.mode == 0){
				
			}
			// This switch is on the HTTP result code, not the event code. Code 4002 is reported as
			// SUCCESS_LOAD_ADS with the raw result text; other codes pass the event code on with
			// null data.
			switch (code) {
			case 714:
				mCallBack.onManageListener(code, eventCode, null);
				break;
			case 4002:
				if (mCallBack != null) {
					mCallBack.onManageListener(code, SUCCESS_LOAD_ADS, result);
				}
				break;
			default:
				mCallBack.onManageListener(code, eventCode, null);
				break;
			}
		}
	}

	/**
	 * Resets the name counter and queues one delayed-save download per URL, registering this
	 * object as the bitmap callback each time.
	 */
	private void downloadLoadingPic(ArrayList<String> loadAdsPic) {
		nameIndex = 0;
		for (String uri : loadAdsPic) {
			util.setBitMapCallback(this);
			util.GetBitMapWithDelaySave(uri);
		}
	}

	@Override
	public void onBitMapSuccess(int successCode, Bitmap bitmap, int eventCode) {
		if (bitmap != null) {
			Log.v("Ban", "引导下载完成" + nameIndex);
			// The name is the counter before it increments: the first bitmap to arrive is saved as
			// '0', the second as '1'.
			BitmapHelper.onSave(SysApp.context, bitmap, String.valueOf(nameIndex++));
		}
	}

	@Override
	public void onBitMapError(int errorCode, String result, int eventCode) {

	}

	/**
	 * While the static list holds at most the default entry, a non-empty list cached under 'Ads'
	 * replaces its contents. The live static list itself is returned, so callers see later
	 * updates.
	 */
	public static ArrayList<String> getLocalAdsInfo() {
		if (adsPicsURL.size() <= 1) {
			String adsInfo = MySampleDate.get().getStringValue("Ads");
			if (!TextUtils.isEmpty(adsInfo)) {
				ArrayList<String> ads = new Gson().fromJson(adsInfo,
						new TypeToken<ArrayList<String>>() {
						}.getType());
				if (ads != null && ads.size() != 0) {
					if (adsPicsURL == null)
						adsPicsURL = new ArrayList<>();
					adsPicsURL.clear();
					adsPicsURL.addAll(ads);
				}
			}
		}
		return adsPicsURL;
	}
}
