/*
 * Turns server replies for one device family into listener callbacks. Requests go through the
 * shared HttpUtil with an integer event code, and the single httpCallback routes each success or
 * error reply by that code to the listener set through setmCallBack. Before a reply is passed on,
 * its JSON may be parsed into a device, fitting, event or update object, or reduced to a boolean
 * or a string resource id. Replies with codes 0x0e and 0x11 also update the inherited HOST/KEY and
 * HOST_OTHER/KEY_OTHER fields, and 0x03 replies refresh the static lht201 and the shared
 * t1Fittings list. Without a listener, success replies only update the host and key fields and
 * error replies are only logged.
 */
package com.norrolor.control;

import android.content.Context;

import com.google.gson.Gson;
import com.norrolor.R;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.LHT201;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LHT201Manage extends T1Manage {
	
	/**
	 * Single instance, created lazily by getInstance on its first call.
	 */
	private static LHT201Manage mUserManage;
	private static final String TAG = "LHT201Manage";

	/**
	 * Last device object parsed from a 0x03 reply; it is static, so every caller sees the same
	 * value, and it keeps its earlier value when a later Gson parse throws.
	 */
	public static LHT201 lht201;
    private HttpUtil.OnManageCallBack mCallBack;
	
	/**
	 * Event code 0x19 (25) for the tutk/book request sent by getTUTKid, matched in both the
	 * success and the error switch.
	 */
	public static final int TUTK_BOOK = 0x19 ;
	
	private LHT201Manage(Context context){
		util = HttpUtil.getI();
		// Instance field initializers run before this constructor body, so httpCallback is already
		// built when it is handed to the base class.
		super.httpCallback = httpCallback;
	}
	
	public static LHT201Manage getInstance(Context context){
		if (mUserManage==null) {
			mUserManage = new LHT201Manage(context);
		}
		// The token is reread from stored settings on every call, so a token saved after the first
		// call still reaches later requests.
		mUserManage.tokey = MySampleDate.get().getStringValue("ToKen");
		return mUserManage;
	}

	@Override
	public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	HttpUtil.OnHttpCallback httpCallback = new HttpUtil.OnHttpCallback() {
		@Override
		public void onSuccess(int code, String result, int eventCode) {
			// This first switch runs whether or not a listener is set, so server address and key
			// changes always take effect.
			switch (eventCode) {
				case 0x0e: {
					HashMap<String, String> hostSet = JsonHelper.transHashMap(result);
					if (hostSet.get("server") != null) {
						HOST = hostSet.get("server");
					}
					if (hostSet.get("encryptKey") != null) {
						KEY = hostSet.get("encryptKey");
					}
				}
					break;
				case 0x11: {
					HashMap<String, String> otherHostSet = JsonHelper.transHashMap(result);
					if (otherHostSet.get("server") != null) {
						HOST_OTHER = otherHostSet.get("server");
					}
					if (otherHostSet.get("encryptKey") != null) {
						KEY_OTHER = otherHostSet.get("encryptKey");
					}
				}
					break;
			}
			if (mCallBack != null) {
				Lg.i(TAG, " onSuccess result:" + result);
				int showResultID = 0;
				switch (eventCode) {
					case 0x02: {
						mCallBack.onManageListener(code, 0x02, result);
						break;
					}
					case 0x03: { // 获取首页下设备及配件信息
						try {
							Gson gson = new Gson();
							// If parsing fails, the listener is told the request failed and no
							// fitting list is sent.
							lht201 = gson.fromJson(result, LHT201.class);
						} catch (Exception e) {
							e.printStackTrace();
							mCallBack.onManageListener(0, 0x03, R.string.t1_fitting_position_unknown);
							break;
						}
						mCallBack.onManageListener(code, 0x03, lht201);
						// The fitting list goes out as a separate 0x04 callback right after the
						// device object, so a listener handling 0x04 gets the list for both reply
						// kinds.
						ArrayList<T1Fitting> fittings = getFittingListFromResult(result);
						if (t1Fittings == null) {
							t1Fittings = fittings;
						} else {
							t1Fittings.clear();
							t1Fittings.addAll(fittings);
						}
						mCallBack.onManageListener(code, 0x04, t1Fittings);
						break;
					}
					case 0x04: {
						ArrayList<T1Fitting> fittings = getFittingListFromResult(result);
						if (t1Fittings == null) {
							t1Fittings = fittings;
						} else {
							t1Fittings.clear();
							t1Fittings.addAll(fittings);
						}
						mCallBack.onManageListener(code, 0x04, t1Fittings);
						break;
					}
					case 0x05: {
						mCallBack.onManageListener(code, 0x05, null);
						break;
					}
					case 0x06: {
						mCallBack.onManageListener(code, 0x06, null);
						break;
					}
					case 0x07: {
						mCallBack.onManageListener(code, 0x07, null);
						break;
					}
					case 0x08: {
						mCallBack.onManageListener(code, 0x08, null);
						break;
					}
					case 0x09: {
						ArrayList<Integer> deviceIDSet = new ArrayList<Integer>();
						List<HashMap<String, String>> resultSet = JsonHelper.transHashMaps(result);
						for (HashMap<String, String> temp : resultSet) {
							// Each element must carry a numeric deviceId; a missing or non-numeric
							// value makes parseInt throw out of onSuccess.
							deviceIDSet.add(Integer.parseInt(temp.get("deviceId")));
						}
						mCallBack.onManageListener(code, 0x09, deviceIDSet);
						break;
					}
					case 0x0A: { // 添加配件
						showResultID = R.string.t1_add_fitting_success;
						mCallBack.onManageListener(code, 0x0A, showResultID);
						break;
					}
					case 0x0B: {
						// Success means the parsed "result" field equals 1.
						boolean ok;
						try {
							ok = new JSONObject(result).optInt("result") == 1;
						} catch (JSONException e) {
							ok = false;
						}
						mCallBack.onManageListener(code, 0x0B, ok);
						break;
					}
					case 0x0c: { // 获取事件
						ArrayList<T1Event> list = JsonHelper.parseList(result,T1Event.class);
						mCallBack.onManageListener(code, 0x0c, list);
						break;
					}
					case 0x0d: {
						mCallBack.onManageListener(code, 0x0d, null);
						break;
					}
					case 0x0e: {
						//获取服务器和秘钥信息事件：
						mCallBack.onManageListener(1, 0x0e, true);
						break;
					}
					case 0x0f: {
						if (mCallBack != null) {
							// Checks the raw text for the exact substring instead of parsing it,
							// e.g. {"result":1,"msg":"ok"} gives true and {"result":0} gives
							// false.
							mCallBack.onManageListener(0, 0x0f, result.contains("\"result\":1"));
						}
						break;
					}
					case 0x11: { //获取服务器和秘钥信息事件：
						// Reaching here also runs the code 18 parsing below on the same text, so
						// the listener gets a 0x11 callback and then an 18 callback.
						mCallBack.onManageListener(0, 0x11, true);
					}
					// 没有break，继续执行更新信息的解析
					case 18: // 更新版本号
						try {
							DeviceUpdateInfo deviceUpdateInfo = JsonHelper.parseObject(result, DeviceUpdateInfo.class);
							// Entries are keyed by device classification, so a newer reply for the
							// same classification replaces the older one.
							allDeviceUpdateInfoHashMap.put(deviceUpdateInfo.getDeviceClassification(), deviceUpdateInfo);
							mCallBack.onManageListener(0, 18, true);
						} catch (Exception e) {
							e.printStackTrace();
							mCallBack.onManageListener(0, 18, false);
						}

						break;

					case 20:
						mCallBack.onManageListener(0, 20, result);
						break;
					case 21:
						if (mCallBack != null) {
							mCallBack.onManageListener(0, 21, result.contains("\"result\":1"));
						}
						break;
					case 23:
						if (mCallBack != null) {
							mCallBack.onManageListener(0, 23, result.contains("\"result\":1"));
						}
						break;
					case 24:
						if (mCallBack != null) {
							mCallBack.onManageListener(0, 24, result.contains("\"result\":1"));
						}
						break;
					case TUTK_BOOK:
						if (mCallBack != null) {
							try {
								JSONObject j = new JSONObject(result);
								// getString throws when result is absent, and the catch then sends
								// null instead.
								mCallBack.onManageListener(0, TUTK_BOOK, j.getString("result"));
							} catch (JSONException e) {
								e.printStackTrace();
								mCallBack.onManageListener(0, TUTK_BOOK, null);
							}
						}
						break;
					case 19:
						mCallBack.onManageListener(0, 19, true);
						break;

					default:
						// showResultID is still 0 here, so unknown codes arrive as event -1 with
						// value 0.
						mCallBack.onManageListener(code, -1, showResultID);
						break;
				}
			}
		}

		@Override
		public void onError(int code, String result, int eventCode) {
			Lg.e(TAG, "onError \n code :" + code + "  result:" + ComBase.transferUTF8(result));
			// Fallback message for every error branch that picks no more specific text.
			int showResultID = R.string.t1_fitting_position_unknown;
			if (mCallBack != null) {
				switch (code) {
					// Code -4 is reported as event 0 with the raw result text for every request
					// except event 20, which gets no callback at all.
					case -4:
						if (eventCode != 20) {
							mCallBack.onManageListener(code, 0, result);
						}
						break;
					default:
						switch (eventCode) {
							case 0x02: {
								if (code == 2001) {
									showResultID = R.string.add_fail_added;
								}
								mCallBack.onManageListener(code, 0x02, showResultID);
								break;
							}
							case 0x03: {
								mCallBack.onManageListener(0, 0x03, showResultID);
								break;
							}
							case 0x0A: {
								// Codes 2001 and 2028 give the same repeat message; any code not
								// listed keeps the fallback set above.
								if (code == 2001) {
									showResultID = R.string.t1_add_fitting_repeat;
								} else if (code == 2002) {
									showResultID = R.string.t1_add_fitting_unknown;
								} else if (code == 2007) {
									showResultID = R.string.t1_add_fitting_fail_offline;
								} else if (code == 2028) {
									showResultID = R.string.t1_add_fitting_repeat;
								} else if (code == 2031) {
									showResultID = R.string.t1_add_fitting_full;
								} else if (code == 2034) {
									showResultID = R.string.t1_add_fitting_siren_full;
								} else if (code == 1009) {
									showResultID = R.string.t1_add_fitting_unknown;
								}
								mCallBack.onManageListener(code, 0x0A, showResultID);
								break;
							}
							case 0x0f: {
								if (mCallBack != null) {
									mCallBack.onManageListener(0, 0x0f, false);
								}
								break;
							}
							case 0x11: {
								mCallBack.onManageListener(0, 0x11, null);
								break;
							}
							case 0x0e://服务器
								mCallBack.onManageListener(0, 0x0e, null);
								break;

							case 18:
								mCallBack.onManageListener(0, 18, false);
								break;

							case 19:
								mCallBack.onManageListener(0, 19, false);
								break;

							case 20:
								mCallBack.onManageListener(0, 20, null);
								break;
							case 21:
								mCallBack.onManageListener(0, 21, false);
								break;
							case 23:
								mCallBack.onManageListener(0, 23, false);
								break;
							case 24:
								if (mCallBack != null) {
									mCallBack.onManageListener(0, 24, false);
								}
								break;
							case TUTK_BOOK:

								if (mCallBack != null) {
									mCallBack.onManageListener(0, TUTK_BOOK, null);
								}

								break;
							default:
								mCallBack.onManageListener(code, -1, showResultID);
								break;
						}
				}
			}

		}
	};
	
	public void getTUTKid(String MAC){
	    HashMap<String, Object> param = new HashMap<String, Object>();
	    param.put("macAddress", MAC);
	    // Registers the routing callback before posting, so the reply, tagged TUTK_BOOK, reaches
	    // the TUTK_BOOK branches, which pass on the reply's result string or null.
	    util.setEntireCallback(httpCallback);
	    util.POST("tutk/book/", param, TUTK_BOOK, tokey);
	}
}
