/*
 * Wraps the device's cloud REST API and its local network pairing behind one app-wide instance.
 * Each request method registers the shared httpCallback on the HttpUtil singleton, then sends a
 * GET, POST, PUT or DELETE tagged with an event code and the stored token. When the response
 * arrives, httpCallback switches on that code, parses the body and passes a result to the one
 * listener set with setmCallBack. Some results stay in static fields (the HOST/KEY pairs, t1,
 * t1Fittings, update info) that later requests read, so the key fetches must finish before a
 * device is added, and a device fetch must finish before sync. Pairing work (getPidList, configT1)
 * runs on MyExecutors threads and calls the native library directly, while static helpers convert
 * alarm schedules between local time and GMT+8.
 */
package com.norrolor.control;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolor.R;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.T1;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class T1Manage {
	/**
	 * Single shared instance, created on the first getInstance call and reused after that.
	 */
	private static T1Manage mUserManage;
	/**
	 * Server address and key stored by a GET_KEY_HOST response; addDevice sends KEY as encryptKey.
	 */
	public static String HOST ;
	public static String KEY ;
	/**
	 * Filled by a GET_KEY_HOST_NEW response; addDeviceNew sends KEY_OTHER as encryptKey.
	 */
	public static String HOST_OTHER ;
	public static String KEY_OTHER ;
	private final String TAG = T1Manage.class.getSimpleName();
	protected HttpUtil util;
	/**
	 * Event codes are passed to HttpUtil and come back as eventCode; the callback switches on
	 * them, so every value must stay distinct.
	 */
	public static final int GET_PID_LIST = 0;
	public static final int INTONET_ZIGBEE = 22;
	public static final int RESET_ZIGBEE = 15;
	public static final int CONFIG_T1 = 1;
	public static final int ADD_T1 = 2;
	public static final int GET_T1_INFO= 3;
	public static final int GET_T1_FITTING_LIST = 4;
	public static final int DELETE_FITTING = 23;
	public static final int OPERATING = 5;
	public static final int EDIT_DELAY = 6;
	public static final int ADD_T1_FITTING = 10;
	public static final int EDIT_SIREN = 7;
	public static final int EDIT_NAME = 8;
	public static final int DELETE_T1 = 11;
	public static final int GET_DEVICES_LIST = 9;
	public static final int EDIT_TIMING = 13;
	public static final int GET_KEY_HOST = 14;
	public static final int GET_KEY_HOST_NEW = 17;
	public static final int SYNC = 16;
	public static final int GET_DEVICE_NEW_VERSION = 18;
	public static final int UPDATE_DEVICE = 19;
	public static final int UPDATE_CHECK = 20;
	public static final int SILENCE = 21;
	public static final int CHECK_DEVICE_REPEAT = 24;
	/**
	 * The only listener. onSuccess and onError skip reporting while it is null, but getPidList and
	 * configT1 call it without a check, so it must be set before those run.
	 */
	private HttpUtil.OnManageCallBack mCallBack;
	/**
	 * The context is not stored; util is the shared HttpUtil returned by getI.
	 */
	private T1Manage(Context context) {
		util = HttpUtil.getI();
	}
	/**
	 * Re-reads the token from MySampleDate on every call, so a token saved later is picked up by
	 * the next getInstance call even though the instance already exists.
	 */
	public static T1Manage getInstance(Context context){
		if (mUserManage == null) {
			mUserManage = new T1Manage(context);
		}
		mUserManage.tokey = MySampleDate.get().getStringValue(
                "ToKen");
		return mUserManage;
	}
	/**
	 * Last device parsed from a GET_T1_INFO response; sync builds its request path from it.
	 */
	public static T1 t1;
	/**
	 * The list object is created once and then refilled in place, so anyone holding the reference
	 * sees each new fitting list.
	 */
	public static ArrayList<T1Fitting> t1Fittings;
	/**
	 * Keyed by device classification; a newer GET_DEVICE_NEW_VERSION response replaces the entry
	 * for the same classification.
	 */
	public static HashMap<String, DeviceUpdateInfo> allDeviceUpdateInfoHashMap = new HashMap<>();
	/**
	 * Token sent with every request; getInstance refreshes it.
	 */
	protected String tokey;
	public static final int GET_EVENT = 12;

	public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * Scans in the background through the native library for a device whose two ids, formatted as
	 * hex, match mDeviceMac. It reports status 1 with the scanned list on a match, or status 0
	 * with null after the last try.
	 */
	public void getPidList(final String ssid, final String password, final String mDeviceMac){
		MyExecutors myExecutors = MyExecutors.getInstace();
		myExecutors.submit(new Runnable() {

			@Override
			public void run() {
				UlinkNative.readPidListInit(ssid, password);
				System.out.println("execute!");
				// Up to five scans with a 5 second sleep between them, so four sleeps and about 20
				// seconds at most before giving up.
				for (int i = 5; i > 0; i--) {
					ArrayList<UlinkPidDev> mUlinkPidDevList = UlinkNative.readPidList(64);
					Log.d("Ban", "try:" + i + "..." + mUlinkPidDevList);
					if (mUlinkPidDevList != null) {
						for (UlinkPidDev temp : mUlinkPidDevList) {
							// Each id is padded to 8 hex digits, so dev0 0x1A2B and dev1 0xFF give
							// "00001A2B000000FF". The match ignores case.
							String sTmp1 = String.format("%08X%08X", temp.getDev0(), temp.getDev1());
							Log.d("Ban", "扫描到MAC:" + sTmp1);
							if (sTmp1.equalsIgnoreCase(mDeviceMac))
							{
								// Reports the whole scanned list, not only the matching entry,
								// then finishes the native read itself, because the return skips
								// the finish call at the end.
								mCallBack.onManageListener(1, GET_PID_LIST, mUlinkPidDevList);
								UlinkNative.readPidListFinish();
								return;
							}

						}
					}

					// No sleep follows the last try; the failure is reported instead, the loop
					// ends, and the read is finished below.
					if (i - 1 > 0) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    } else {
                        mCallBack.onManageListener(0,GET_PID_LIST,null);
                    }
				}

				UlinkNative.readPidListFinish();
			}
		});
	}

	/**
	 * Runs the native key configuration for the device mac on a background thread and reports the
	 * native return code as the payload.
	 */
	public void configT1(final String mac, final String key){
		MyExecutors myExecutors = MyExecutors.getInstace();
		myExecutors.submit(new Runnable() {

			@Override
			public void run() {
				int ret=-1;
				byte[] bkey = null;
				// Only a 16-character key goes on; with any other length nothing is sent and no
				// callback fires.
				if (key.length() ==16){
					bkey = key.getBytes();
				}
				if(bkey!=null){				
					ret = UlinkNative.ulinkOnlyKeyConfig(mac, key);
					// Return values 0 and 4 are both reported with status 1.
					if (ret ==0){
						mCallBack.onManageListener(1,CONFIG_T1,ret);
					} else if (ret ==4){
						mCallBack.onManageListener(1,CONFIG_T1,ret);
					}
					else {
						// any other code from the native config is reported as a failure
						mCallBack.onManageListener(0,CONFIG_T1,ret);
					}					
				}						
			}
		});
	}
	/**
	 * The response fills HOST and KEY. It must complete before addDevice, which sends KEY.
	 */
	public void getKeyAndHost(){
		util.setEntireCallback(httpCallback);
		util.Get("devices/encrypt", null, GET_KEY_HOST, tokey);
	}
	/**
	 * Same request with wifiZ appended to the path; the response fills HOST_OTHER and KEY_OTHER,
	 * which addDeviceNew uses.
	 */
	public void getKeyAndHostNew(int wifiZ){
		util.setEntireCallback(httpCallback);
		util.Get("devices/encrypt/"+wifiZ, null, GET_KEY_HOST_NEW, tokey);
	}
	public void addDeviceNew(String scanResult){
		util.setEntireCallback(httpCallback);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("barcode", scanResult.toUpperCase());
		values.put("encryptKey",KEY_OTHER);
		util.Post("devices/new", values, ADD_T1, tokey);
	}
	/**
	 * The barcode is the mac parsed as hex and zero-padded to 16 digits, so "a1b2c3" becomes
	 * "0000000000A1B2C3". Non-hex input, or a value above Long.MAX_VALUE such as
	 * "FFFFFFFFFFFFFFFF", throws NumberFormatException before any request is sent.
	 */
	public void addDevice(String macAddress) {
		util.setEntireCallback(httpCallback);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("barcode", String.format("%016X", Long.parseLong(macAddress, 16)).toUpperCase());
		values.put("macAddress", macAddress.toUpperCase());
		values.put("encryptKey",KEY);
		values.put("type", "1");
		util.Post("devices", values, ADD_T1, tokey);
	}
	public void getDeviceList(){
		util.setEntireCallback(httpCallback);
		util.Get("devices", null, GET_DEVICES_LIST, tokey);
	}
	public void getT1Info(String id){
		util.setEntireCallback(httpCallback);
		util.Get("devices/"+id, null, GET_T1_INFO, tokey);
	}
	/**
	 * Asks only for the first page of fittings: start 0, limit 10.
	 */
	public void getT1FittingsInfo(T1 t1){
		HashMap<String, String> param = new HashMap<>();
		param.put("start", 0+"");
		param.put("limit", 10+"");
		param.put("type", t1.getType()+"");
		param.put("deviceId",t1.getDeviceId()+"");
		util.setEntireCallback(httpCallback);
		util.Get("parts", param, GET_T1_FITTING_LIST, tokey);
	}

	/**
	 * Single handler for every response sent by this class. It turns a successful body into a
	 * typed payload, or an error code into a message resource id, and passes it to mCallBack.
	 */
	protected HttpUtil.OnHttpCallback httpCallback = new HttpUtil.OnHttpCallback() {

		@Override
		public void onSuccess(int code, String result, int eventCode) {
			// Runs before the listener check, so the server and key are stored even when no
			// listener is set. A field absent from the body leaves the old static value in place.
			switch (eventCode){
				case GET_KEY_HOST_NEW:
				case GET_KEY_HOST:
					HashMap<String, String > resultSet = JsonHelper.transHashMap(result);
					if(resultSet.get("server")!=null){
						if (eventCode==GET_KEY_HOST)
						HOST =resultSet.get("server");
						else
							HOST_OTHER =resultSet.get("server");
					}
					if(resultSet.get("encryptKey")!=null){
						if (eventCode==GET_KEY_HOST)
						KEY = resultSet.get("encryptKey");
						else
							KEY_OTHER = resultSet.get("encryptKey");


					}
					
				default:
					break;
			}
			if (mCallBack != null) {
				// key responses carry the encryption key, so their body is not logged
				LogUtilResult(eventCode, result);
				// Stays 0 unless the event is ADD_T1_FITTING, so the default branch reports 0.
				int showResultID = 0;
				switch (eventCode) {
				case GET_KEY_HOST:
					// Success is signalled by the payload true; the status is 1 for GET_KEY_HOST
					// and 0 for GET_KEY_HOST_NEW.
					mCallBack.onManageListener(1, GET_KEY_HOST, true);
					break;
				case GET_KEY_HOST_NEW:
					mCallBack.onManageListener(0, GET_KEY_HOST_NEW, true);
					break;
				case ADD_T1:
					
					mCallBack.onManageListener(code, ADD_T1, result);
					break;
				case GET_T1_INFO:
					try {
						// If parsing throws, the static t1 keeps its earlier value, and that
						// earlier value is what gets reported.
						t1 = new Gson().fromJson(result, T1.class);
						PushInfoManage.DEVICE_ALARM_TIME.put(
								t1.getDeviceId(), t1.getSirenDuration());
					} catch (Exception e) {
						e.printStackTrace();
					}
					mCallBack.onManageListener(code,GET_T1_INFO,t1);
				case GET_T1_FITTING_LIST: 
					// Fittings are read from the body's "children" entries.
					ArrayList<T1Fitting> fittings = getFittingListFromResult(result);
					if (t1Fittings== null) {
						t1Fittings = fittings;
					} else {
						t1Fittings.clear();
						t1Fittings.addAll(fittings);
					}
					mCallBack.onManageListener(code, GET_T1_FITTING_LIST, t1Fittings);
					break;
				case OPERATING:
					mCallBack.onManageListener(code,OPERATING,null);
					break;
				case EDIT_DELAY:
					mCallBack.onManageListener(code,EDIT_DELAY,null);
					break;
				case EDIT_SIREN:
					mCallBack.onManageListener(code,EDIT_SIREN,null);
					break;
				case ADD_T1_FITTING:
					showResultID = R.string.t1_add_fitting_success;
					mCallBack.onManageListener(code,ADD_T1_FITTING,showResultID);
					break;
				case EDIT_NAME:
					mCallBack.onManageListener(code,EDIT_NAME,null);
					break;
				case DELETE_T1:
					// Success means the body carries "result":1.
					mCallBack.onManageListener(code,DELETE_T1,result.contains("\"result\":1"));
					break;
				case GET_DEVICES_LIST:
					ArrayList<Integer> deviceIDSet = new ArrayList<Integer>();
					// Every entry must carry a numeric deviceId; parseInt throws on a missing or
					// non-numeric one.
					List<HashMap<String, String>> resultSet = JsonHelper.transHashMaps(result);
					for(HashMap<String, String> temp :resultSet){
						deviceIDSet.add(Integer.parseInt(temp.get("deviceId")));
					}
					mCallBack.onManageListener(code,GET_DEVICES_LIST,deviceIDSet);
					break;
				case GET_EVENT:
					// Parsed through JsonHelper.parseList, not through getEventListFromResult.
					ArrayList<T1Event> list = JsonHelper
							.parseList(result, T1Event.class);
					mCallBack.onManageListener(code,GET_EVENT,list);
					break;
					case EDIT_TIMING:
						mCallBack.onManageListener(code, EDIT_TIMING, null);
						break;
					case RESET_ZIGBEE:
						if (mCallBack != null)
						mCallBack.onManageListener(0, RESET_ZIGBEE, result.contains("\"result\":1"));
                        break;
					case GET_DEVICE_NEW_VERSION:
						// Nothing is reported here; the update info is parsed and reported in the
						// block after this switch.
						break;
					case UPDATE_DEVICE:
						mCallBack.onManageListener(0, UPDATE_DEVICE, true);
						break;
					case UPDATE_CHECK:
							mCallBack.onManageListener(0, UPDATE_CHECK, result);
							break;
					case SILENCE:
						if(mCallBack!=null)
							mCallBack.onManageListener(0,SILENCE,result.contains("\"result\":1"));
						break;
					case DELETE_FITTING:
                        if (mCallBack != null)
                            mCallBack.onManageListener(0, DELETE_FITTING, result.contains("\"result\":1"));
                        break;
					case LOOK_CODE:
						if (mCallBack != null)
							mCallBack.onManageListener(0, LOOK_CODE, result.contains("\"result\":1"));
						break;
					case CHECK_DEVICE_REPEAT:
						if (mCallBack != null)
							mCallBack.onManageListener(0, CHECK_DEVICE_REPEAT, result.contains("\"result\":1"));

						break;
					case LOOK_CODE_GET:
						if (mCallBack != null) {
							// Reads the "parts" array of the body as strings and reports them as a
							// String array.
							JsonParser parse = new JsonParser();
							String [] parts = null;
							try {
								JsonObject json = (JsonObject) parse.parse(result);
								JsonArray partArray = json.getAsJsonArray("parts");
								// Without a parts array the handler returns and no callback fires.
								if (partArray == null)
									return;
								parts = new String[partArray.size()];
								for (int i=0;i<partArray.size();i++){
									parts[i] =partArray.get(i).getAsString();
								}
							} catch (JsonIOException e1) {
								e1.printStackTrace();
							}
							mCallBack.onManageListener(0, LOOK_CODE_GET, parts);

						}
						break;

					default:
					// Events not listed, such as SYNC, INTONET_ZIGBEE and -1, are reported as
					// event -1 with message id 0.
					mCallBack.onManageListener(code,-1,showResultID);
					break;
				}
				// For these two events the body is also parsed as DeviceUpdateInfo and stored
				// under its classification. A parse failure is only printed, and then no
				// GET_DEVICE_NEW_VERSION report is sent.
				if (eventCode == GET_KEY_HOST_NEW || eventCode == GET_DEVICE_NEW_VERSION) {
					try {
						DeviceUpdateInfo deviceUpdateInfo = JsonHelper.parseObject(result, DeviceUpdateInfo.class);
						allDeviceUpdateInfoHashMap.put(deviceUpdateInfo.getDeviceClassification(), deviceUpdateInfo);
						mCallBack.onManageListener(0, GET_DEVICE_NEW_VERSION, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		
	}

		private void LogUtilResult(int eventCode, String result) {
			if (eventCode == GET_KEY_HOST || eventCode == GET_KEY_HOST_NEW) {
				Lg.i(TAG, " onSuccess result:<hidden>");
			} else {
				Lg.i(TAG, " onSuccess result:" + result);
			}
		}

	@Override
		public void onError(int code, String result, int eventCode) {
			Lg.e(TAG, "onError \n code :" + code + "  result:"
					+ ComBase.transferUTF8(result));
			// Default message id, used by GET_T1_INFO, the default branch and any ADD_T1 or
			// ADD_T1_FITTING code that has no mapping below.
			int showResultID = R.string.t1_fitting_position_unknown;
			if (mCallBack != null) {
				switch (code){
					// Code -4 short-circuits every event: it is reported as event 0 with the raw
					// body, except for UPDATE_CHECK, which gets no report at all.
					case -4:
						if (eventCode != T1Manage.UPDATE_CHECK)
						mCallBack.onManageListener(code,0,result);
						return;
					default:
						break;
				}
				switch (eventCode) {
					case GET_KEY_HOST:
						mCallBack.onManageListener(0, GET_KEY_HOST, null);
						break;
					case GET_KEY_HOST_NEW:
						mCallBack.onManageListener(0, GET_KEY_HOST_NEW, null);
						break;
					case ADD_T1:
						// Code 2001 switches the message to add_fail_added; the server code is
						// passed on as the status.
						if(code == 2001){
							showResultID = R.string.add_fail_added;
						}
						mCallBack.onManageListener(code, ADD_T1, showResultID);
						break;
					case GET_T1_INFO:
						mCallBack.onManageListener(0, GET_T1_INFO, showResultID);
						break;
					case GET_DEVICE_NEW_VERSION:
						mCallBack.onManageListener(0, GET_DEVICE_NEW_VERSION, false);
						break;
					case UPDATE_DEVICE:
						mCallBack.onManageListener(0, UPDATE_DEVICE, false);
						break;
					case UPDATE_CHECK:
							mCallBack.onManageListener(0, UPDATE_CHECK, null);
							break;
                    case LOOK_CODE:
                        if (mCallBack != null)
                            mCallBack.onManageListener(0, LOOK_CODE, false);
                        break;
                    case DELETE_FITTING:
                        mCallBack.onManageListener(0, DELETE_FITTING, false);
                        break;
						case CHECK_DEVICE_REPEAT:
							if (mCallBack != null)
							mCallBack.onManageListener(0, CHECK_DEVICE_REPEAT, false);
							break;
					case RESET_ZIGBEE:
						if (mCallBack != null)
						mCallBack.onManageListener(0, RESET_ZIGBEE, false);
                        break;
					case SILENCE:
						mCallBack.onManageListener(0,T1Manage.SILENCE,false);
						break;
				// Maps codes to messages: 2001 and 2028 give t1_add_fitting_repeat, 2002 and 1009
				// give t1_add_fitting_unknown, 2007 gives offline, 2031 gives full and 2034 gives
				// siren full.
				case ADD_T1_FITTING:
					if(code==2001){
						showResultID = R.string.t1_add_fitting_repeat;
					}else
						if(code == 2002){
							showResultID = R.string.t1_add_fitting_unknown;
						}
					else if(code == 2007){
						showResultID = R.string.t1_add_fitting_fail_offline;
					}else if(code==2028){
						showResultID = R.string.t1_add_fitting_repeat;
					}
					else if(code==2031){
						showResultID = R.string.t1_add_fitting_full;
					}
					else if(code==2034){
						showResultID = R.string.t1_add_fitting_siren_full;
					}else
					if(code == 1009){
						showResultID = R.string.t1_add_fitting_unknown;
					}
						mCallBack.onManageListener(code,ADD_T1_FITTING,showResultID);
						break;
				// Events with no case here, SYNC and -1 among them, are reported as event -1 with
				// the position-unknown message id.
				default:
					mCallBack.onManageListener(code,-1,showResultID);
					break;
				}
			}
		}
	};
	
	 /**
	  * Arm modes accepted by doArmOperating, each mapped to a different defendState value sent to
	  * the server.
	  */
	 public static final int OPERATING_STAY = 0;
	 public static final int OPERATING_DISARM = 1;
	 public static final int OPERATING_AWAY = 2;
	 /**
	  * Unlike the private constructor, this one sets neither util nor tokey.
	  */
	 protected T1Manage() {
	}
	 /**
	  * Sends defendState "2" for stay, "3" for disarm and "1" for away. Any other operating value
	  * sends an empty PUT that is still tagged OPERATING.
	  */
	 public void doArmOperating(int id, int operating){

	 	HashMap<String, String> param = new HashMap<>();
		switch (operating) {
		case OPERATING_STAY:
			param.put("defendState", "2");
			break;
		case OPERATING_DISARM:
			param.put("defendState", "3");
			break;
		case OPERATING_AWAY:
			param.put("defendState", "1");
			break;
		default:
			break;
		}
		util.setEntireCallback(httpCallback);
		util.Put("devices/"+ id, param, OPERATING, tokey);
	 }
	 /**
	  * Only the types "alarmDelay" and "dependDelay" add a field; any other type sends an empty
	  * PUT.
	  */
	 public void editDelay(int id,String type,int value){
	 	HashMap<String, String> param = new HashMap<>();
		if (type.equals("alarmDelay")) {
			param.put("alarmDelay", String.valueOf(value));
		} else if(type.equals("dependDelay")) {
			param.put("dependDelay", String.valueOf(value));
		}
		util.setEntireCallback(httpCallback);
		util.Put("devices/"+ id, param, EDIT_DELAY, tokey);
	 }
	 /**
	  * Sends "true" or "false" under the same EDIT_DELAY code as editDelay, so the listener cannot
	  * tell the two apart by event.
	  */
	 public void editDelayEnable(int id,boolean enable){
	 	HashMap<String, String> param = new HashMap<>();
		param.put("delayEnable", String.valueOf(enable));
		util.setEntireCallback(httpCallback);
		util.Put("devices/"+ id, param, EDIT_DELAY, tokey);
	 }
	 /**
	  * Only the types "sirenVolume" and "sirenDuration" add a field; any other type sends an empty
	  * PUT.
	  */
	 public void editSiren(int id,String type,int value){
	 	HashMap<String, String> param = new HashMap<>();
		if (type.equals("sirenVolume")) {
			param.put("sirenVolume", String.valueOf(value));
		} else if(type.equals("sirenDuration")) {
			param.put("sirenDuration", String.valueOf(value));
		}
		util.setEntireCallback(httpCallback);
		util.Put("devices/"+ id, param, EDIT_SIREN, tokey);
	 }
	 /**
	  * String.valueOf turns a null name into the text "null".
	  */
	 public void editName(T1 t1){
	 	HashMap<String, String> param = new HashMap<>();
		param.put("name", String.valueOf(t1.getName()));
		util.setEntireCallback(httpCallback);
		util.Put("devices/"+ t1.getDeviceId(), param, EDIT_NAME, tokey);
	 }

	 /**
	  * onSuccess judges success by whether the body contains "result":1.
	  */
	 public void deleteT1(T1 t1){
	 	util.setEntireCallback(httpCallback);
		util.Del("devices/"+t1.getDeviceId(), null, DELETE_T1, tokey);
	 }
	 /**
	  * The barcode is upper-cased before it is posted to parts.
	  */
	 public void addFitting(T1 t1,String fittingID){
	 	util.setEntireCallback(httpCallback);
	 	HashMap<String, String> values = new HashMap<String, String>();
		values.put("barcode", fittingID.toUpperCase());
		values.put("deviceId",String.valueOf(t1.getDeviceId()));
		util.Post("parts", values, ADD_T1_FITTING, tokey);
	 }
	/**
	 * Same as addFitting, but takes a bare device id and posts to parts/new.
	 */
	public void addFittingNew(int deviceId,String fittingID){
		util.setEntireCallback(httpCallback);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("barcode", fittingID.toUpperCase());
		values.put("deviceId",String.valueOf(deviceId));
		util.Post("parts/new", values, ADD_T1_FITTING, tokey);
	}
	 /**
	  * The barcode is sent exactly as given, without upper-casing, together with the zigbee mac.
	  */
	 public void addFittingT1_3(T1 t1,String fittingID,String mac){
		 util.setEntireCallback(httpCallback);
		 HashMap<String, String> values = new HashMap<String, String>();
		 values.put("barcode", fittingID);
		 values.put("deviceId",String.valueOf(t1.getDeviceId()));
		 values.put("zigbeeMacAddress",mac );
		 util.Post("parts", values, ADD_T1_FITTING, tokey);
	 }
	 /**
	  * Builds one T1Fitting for each entry of the body's "children" field. An empty result gives
	  * an empty list.
	  */
	 protected ArrayList<T1Fitting> getFittingListFromResult(String result){
		 ArrayList<T1Fitting> list = new ArrayList<T1Fitting>();
			
			List<HashMap<String, String>> resultSet = JsonHelper.obtianFieldMaps(result,
					"children");
			for (HashMap<String, String> values : resultSet) {
				T1Fitting fitting = new T1Fitting();
				fitting.setUserId(values.get("userId"));
				fitting.setDeviceId(values.get("deviceId"));
				fitting.setDevicePartId(values.get("devicePartId"));
				fitting.setBarCode(values.get("barcode"));
				// type and manufacturerCode are required; parseInt throws if either is missing or
				// not numeric. All later fields are optional.
				fitting.setType(Integer.parseInt(values.get("type")));
				fitting.setManufacturerCode(Integer.parseInt(values.get("manufacturerCode")));
				if(values.get("partCode")!=null)
					fitting.setPartCode(Integer.parseInt(values.get("partCode")));
				if(values.get("name")!=null)
					fitting.setName(values.get("name"));
				if(values.get("location")!=null)
					fitting.setPosition(values.get("location"));
				if(values.get("masterUnDefend")!=null)
					fitting.setMasterUnDefend(Boolean.parseBoolean(values.get("masterUnDefend")+""));
				if(values.get("masterAwayDefend")!=null)
					fitting.setMasterAwayDefend(Boolean.parseBoolean(values.get("masterAwayDefend")+""));
				if(values.get("masterHomeDefend")!=null)
					fitting.setMasterHomeDefend(Boolean.parseBoolean(values.get("masterHomeDefend")+""));
				if(values.get("state")!=null)
					fitting.setState(Integer.parseInt(values.get("state")));
				if(values.get("dataState")!=null)
					fitting.setDataState(Integer.parseInt(values.get("dataState")));
				if(values.get("lowVoltage")!=null)
					fitting.setLowVoltage(Boolean.parseBoolean(values.get("lowVoltage")+""));
				if(values.get("zigbeeMacAddress")!=null)
					fitting.setZigbeeMacAddress(values.get("zigbeeMacAddress"));
				if(values.get("deleteOn")!=null)
					fitting.setDeleteOn(Long.parseLong(values.get("deleteOn")));
				if(values.get("addOn")!=null)
					fitting.setAddOn(Long.parseLong(values.get("addOn")));
				if(values.get("sirenDuration")!=null)
					fitting.setSirenDuration(Integer.parseInt(values.get("sirenDuration")));
				if(values.get("sirenVolume")!=null)
					fitting.setSirenVolume(Integer.parseInt(values.get("sirenVolume")));
				if(values.get("lightSwitch")!=null)
					fitting.setLightSwitch(Boolean.parseBoolean(values.get("lightSwitch")+""));
				if(values.get("sirenSwitch")!=null)
					fitting.setSirenSwitch(Boolean.parseBoolean(values.get("sirenSwitch")+""));
				if (values.get("offNet")!=null)
					fitting.setOffNet(Boolean.parseBoolean(values.get("offNet")+""));
				if(values.get("productVersion")!=null)
					fitting.setProductVersion(values.get("productVersion"));
				if (values.get("description")!=null)
					fitting.setDescription(values.get("description")+"");
				if (values.get("warningDirection")!=null)
					fitting.setWarningDirection(Integer.parseInt(values.get("warningDirection")));
				if (values.get("temperature")!=null)
					fitting.setTemperature(Float.parseFloat(values.get("temperature")));
				if (values.get("maxTemperature")!=null)
					fitting.setMaxTemperature(Float.parseFloat(values.get("maxTemperature")));
				if (values.get("minTemperature")!=null)
					fitting.setMinTemperature(Float.parseFloat(values.get("minTemperature")));
				if (values.get("humidness")!=null)
					fitting.setHumidness(Float.parseFloat(values.get("humidness")));
				if (values.get("maxHumidness")!=null)
					fitting.setMaxHumidness(Float.parseFloat(values.get("maxHumidness")));
				if(values.get("minHumidness")!=null)
					fitting.setMinHumidness(Float.parseFloat(values.get("minHumidness")));

				list.add(fitting);
			}
			return list;
	 }
	 
	 /**
	  * Builds one T1Event for each entry of the body parsed as a list of maps.
	  */
	 public static ArrayList<T1Event> getEventListFromResult(String result){
			ArrayList<T1Event> list = new ArrayList<T1Event>();
			ArrayList<HashMap<String, String>> resultSet = JsonHelper.transHashMaps(result);
			for (HashMap<String, String> values : resultSet) {
				T1Event event = new T1Event();
				// The eight fields up to alarmTime are required; a missing one throws
				// NumberFormatException. The rest are set only when present.
				event.setEventRecordId(Integer.parseInt(values.get("eventRecordId")));
				event.setUserId(Integer.parseInt(values.get("userId")));
				event.setCompanyCode(Integer.parseInt(values.get("companyCode")));
				event.setType(Integer.parseInt(values.get("type")));
				event.setDeviceId(Integer.parseInt(values.get("deviceId")));
				event.setDeviceName(values.get("deviceName"));
				event.setMacAddress(values.get("macAddress"));
				event.setAlarmTime(Long.parseLong(values.get("alarmTime")));
				if(values.get("devicePartId")!=null)
				event.setDevicePartId(Integer.parseInt(values.get("devicePartId")));
				if(values.get("partName")!=null)
				event.setPartName(values.get("partName"));
				if( values.get("partBarcode")!=null)
				event.setPartBarcode( values.get("partBarcode"));
				if(values.get("partLocation")!=null)
				event.setPartLocation(values.get("partLocation"));
				if(values.get("alarmType")!=null)
				event.setAlarmType(Byte.parseByte( values.get("alarmType")));
				if(values.get("partType")!=null)
				event.setPartType(Integer.parseInt(values.get("partType")));
				if(values.get("triggerType")!=null)
				event.setTriggerType(Integer.parseInt( values.get("triggerType")));
				if(values.get("hasImage")!=null)
				event.setHasImage(Boolean.valueOf( values.get("hasImage")));
				if( values.get("imagePath")!=null)
				event.setImagePath( (values.get("imagePath")));
				if(values.get("deviceType")!=null)
				event.setDeviceType(Integer.parseInt(values.get("deviceType")));

				if( values.get("hasVideo")!=null)
					event.setHasVideo(Boolean.valueOf( values.get("hasVideo")));
				if( values.get("videoPath")!=null)
					event.setVideoPath( (values.get("videoPath")));

				list.add(event);
			}
			return list;	
		}
	 /**
	  * Pages are 1-based with 10 items each, so page 3 gives start 20. triggerType is always 4.
	  */
	 public void getAllT1AlarmEvent(int page){
		 util.setEntireCallback(httpCallback);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("start", String.valueOf((page-1)*10));
		values.put("limit", "10");
		values.put("triggerType","4");
		util.Get("events", values,
				GET_EVENT, tokey);
	 }
	 /**
	  * Same paging as getAllT1AlarmEvent, adding filters only for non-zero arguments.
	  */
	 public void getEventByCondition(int page, int startTime, int endTime, int type, int deviceType) {
		 util.setEntireCallback(httpCallback);
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("start", String.valueOf((page-1)*10));
			values.put("limit", "10");
			// The time range is sent only when both ends are non-zero; a single bound is dropped.
			if (startTime !=0 &&endTime!=0) {
				values.put("alarmTimeStart",String.valueOf( startTime));
				values.put("alarmTimeEnd", String.valueOf(endTime));
			}
			if (type!=0) {
				// Filter 1 sends alarmType 3, 2 sends isDefend, 3 sends hasImage and 4 sends
				// hasVideo; any other value adds nothing.
				switch (type) {
					case 1:
						values.put("alarmType", String.valueOf(3));
						break;
					case 2:
						values.put("isDefend",String.valueOf( true));
						break;
					case 3:
						values.put("hasImage", String.valueOf(true));
						break;
					case 4:
						values.put("hasVideo", String.valueOf(true));
						break;
					default:
						break;
				}
			}
		 values.put("triggerType","4");
			if (deviceType!=0) {
				values.put("deviceType", String.valueOf(deviceType));	
			}
			util.Get("events", values, GET_EVENT,
					tokey);
	}

	 /**
	  * Sends the schedule in GMT+8 wall-clock terms. When isSetTime is true, time must hold at
	  * least two dates, arm then disarm. The method also rewrites t1's repeat masks.
	  */
	 public void editTiming(T1 t1,boolean isSetTime, Date... time){
	 	HashMap<String, String> param = new HashMap<>();
		param.put("regularDefendEnable", String.valueOf(t1.isRegularDefendEnable()));
	 		if(isSetTime){
	 			Calendar startTime = Calendar.getInstance();
	 			startTime.setTime(time[0]);
	 			Calendar endTime = Calendar.getInstance();
	 			endTime.setTime(time[1]);
	 			// Converting to GMT+8 can move a time onto another calendar day, and the weekday
	 			// masks are then rotated to match.
	 			Calendar startChinaStandardTime = getChinaStandarTime(time[0]);
	 			Calendar endChinaStandardTime = getChinaStandarTime(time[1]);
	 			int select = 0;
	 			// A positive result means the GMT+8 date is later than the local one. For example,
	 			// 20:00 local in UTC+1 is 03:00 the next day in GMT+8, so the mask shifts left by
	 			// one day.
	 			if(compareDay(startChinaStandardTime,startTime)>0) {
	 				select = changeSelect(t1.getRegularDefendRepeat(),false);
	 				t1.setRegularDefendRepeat(select);
	 			} else
	 			if(compareDay(startChinaStandardTime,startTime)<0){
	 				select = changeSelect(t1.getRegularDefendRepeat(),true);
	 				t1.setRegularDefendRepeat(select);
	 			}
				if(compareDay(endChinaStandardTime,endTime)>0) {
					select = changeSelect(t1.getRegularUnDefendRepeat(),false);
					t1.setRegularUnDefendRepeat(select);
				} else
				if(compareDay(endChinaStandardTime,endTime)<0){
						select = changeSelect(t1.getRegularUnDefendRepeat(),true);
					t1.setRegularUnDefendRepeat(select);
				}

	 			// Seconds since midnight, ignoring seconds of the minute, so 07:30 gives
	 			// 7*3600+30*60 = 27000.
	 			int regularDefendTime=startChinaStandardTime.get(Calendar.HOUR_OF_DAY)*60*60+startChinaStandardTime.get(Calendar.MINUTE)*60;
	 			int regularUnDefendTime=endChinaStandardTime.get(Calendar.HOUR_OF_DAY)*60*60+endChinaStandardTime.get(Calendar.MINUTE)*60;
	 			param.put("regularDefendTime", String.valueOf(regularDefendTime));
	 			param.put("regularUnDefendTime", String.valueOf(regularUnDefendTime));
				param.put("regularDefendRepeat",String.valueOf(t1.getRegularDefendRepeat()));
				param.put("regularUnDefendRepeat", String.valueOf(t1.getRegularUnDefendRepeat()));
	 		}
		 util.setEntireCallback(httpCallback);
		util.Put("devices/"+ t1.getDeviceId(), param, EDIT_TIMING, tokey);
	 }


	/**
	 * Reads the year-to-second fields in GMT+8 and copies them into a default-zone calendar,
	 * giving a Calendar whose local fields show GMT+8 wall time. The millisecond field is kept
	 * from the moment cc was created.
	 */
	public static Calendar getChinaStandarTime(Date date){
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		c.setTime(date);
		Calendar cc = Calendar.getInstance();
		cc.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE),c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
		return cc;
	}
	/**
	 * Only the sign of the result is used. It returns the year difference when the years differ,
	 * otherwise the day-of-year difference.
	 */
	private static int compareDay(Calendar a,Calendar b){
		if (a.get(Calendar.YEAR)!=b.get(Calendar.YEAR))
			return a.get(Calendar.YEAR)-b.get(Calendar.YEAR);
		return a.get(Calendar.DAY_OF_YEAR)-b.get(Calendar.DAY_OF_YEAR);
	}
	/**
	 * Inverse of editTiming's seconds value: 27000 becomes 07:30 GMT+8 on today's date, which is
	 * 00:30 in UTC+1. Seconds and milliseconds come from the current time.
	 */
	public static Date getLocalTime(int time){
		int hour = (time/(60*60));
		int minute = (time%(60*60))/60;
		Calendar chinaCalendar = Calendar.getInstance();
		chinaCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		chinaCalendar.set(Calendar.HOUR_OF_DAY,hour);
		chinaCalendar.set(Calendar.MINUTE,minute);
		Calendar cc = Calendar.getInstance();
		cc.setTimeZone(TimeZone.getDefault());
		cc.setTime(chinaCalendar.getTime());
		return cc.getTime();
	}
	 // rotates the 7-bit weekday mask by one day
	 public static int changeSelect(int select,boolean right){
		 int first = 0;
		 if (right){
		 first = select >>1;
		 if ((select&0b1)==1){
			 first |= 0x1<<6;
		 }
		 } else {
			 first = (select <<1)&0x7F;
			 if ((select&(0x1<<6))!=0){
			 	first |=1;
			 }
		 }
		 return first;
	 }
	/**
	 * Sends an empty PUT; onSuccess treats a body containing "result":1 as success.
	 */
	public void resetZigbee(int deviceId){
		HashMap<String, String> param = new HashMap<>();
		util.setEntireCallback(httpCallback);
		util.Put("devices/"+deviceId+"/resetzb", param, RESET_ZIGBEE, tokey);
	}

	/**
	 * Reads the static t1, so a GET_T1_INFO response must have set it first, or this throws
	 * NullPointerException.
	 */
	public void sync(){
		HashMap<String, String> param = new HashMap<>();
		util.setEntireCallback(httpCallback);
		util.Post("devices/"+ t1.getDeviceId()+"/sync", param, SYNC, tokey);
	}

	/**
	 * Tagged -1, so a success reaches the default branch and is reported as event -1.
	 */
	public void singleFittingReconnect(String partId){
		HashMap<String, String> param = new HashMap<>();
		util.setEntireCallback(httpCallback);
		util.Post("parts/"+ partId+"/conn", param, -1, tokey);
	}
	/**
	 * The path takes the current alarm device id, and the static id and time are cleared at once,
	 * without waiting for the response.
	 */
	public void silence(){
		HashMap<String, String> param = new HashMap<>();
		util.setEntireCallback(httpCallback);
		util.Post("devices/"+ PushInfoManage.ALARM_DEVICE_ID+"/mute", param, SILENCE, tokey);
		PushInfoManage.ALARM_DEVICE_ID = 0;
		PushInfoManage.ALARM_TIME = 0;
	}

	/**
	 * The response is stored in allDeviceUpdateInfoHashMap and reported from the block after the
	 * success switch.
	 */
	public void checkUpdateInfo(String type){
		HashMap<String,String> param = new HashMap<>();
		util.setEntireCallback(httpCallback);
		util.Get("devices/version2/"+type,param,GET_DEVICE_NEW_VERSION,tokey);
	}
	/**
	 * Requests an upgrade of the device to productVersion; success is reported with the payload
	 * true.
	 */
	public void deviceUpdate(int deviceId,String productVersion){
		HashMap<String,String> param = new HashMap<>();
		param.put("productVersion",productVersion);
		util.setEntireCallback(httpCallback);
		util.Post("devices/"+deviceId+"/upgrade",param,UPDATE_DEVICE,tokey);
	}
	/**
	 * A successful body is passed to the listener unparsed; an error with code -4 produces no
	 * report for this event.
	 */
	public void getUpdateProgress(int deviceId){
		HashMap<String,String> param = new HashMap<>();
		util.setEntireCallback(httpCallback);
		util.Get("devices/"+deviceId+"/upgrade",param,UPDATE_CHECK,tokey);
	}
	/**
	 * INTONET_ZIGBEE has no case of its own, so a success arrives as event -1.
	 */
	public void intonetZigbee(int deviceId,int time){
		HashMap<String,String> param = new HashMap<>();
		param.put("allowTime",String.valueOf(time));
		util.setEntireCallback(httpCallback);
		util.Put("devices/"+deviceId+"/intonet",param,INTONET_ZIGBEE,tokey);
	}
	/**
	 * Success is read from "result":1 in the body; on error false is reported.
	 */
	public void deleteFitting(String pathId){
        util.setEntireCallback(httpCallback);
        util.Del("parts/" + pathId, null, DELETE_FITTING, tokey);
    }

	/**
	 * Success is judged by whether the body contains "result":1.
	 */
	public void checkDeviceRepeat(String code){
		util.setEntireCallback(httpCallback);
		util.Get("devices/barcode/"+code,null,CHECK_DEVICE_REPEAT,tokey);
	}
	/**
	 * Event code for lookCodeOpen.
	 */
	public static final int LOOK_CODE = 26;
	/**
	 * Sends switchState as "true" or "false" through util.POST with an Object-valued map.
	 */
	public void lookCodeOpen(int deviceID,boolean open){
		HashMap<String , Object> param = new HashMap<>();
		param.put("switchState",String.valueOf(open));
		util.setEntireCallback(httpCallback);
		util.POST("devices/"+deviceID+"/lookcode",param,LOOK_CODE,tokey);
	}
	/**
	 * The response is parsed into a String array of the "parts" entries.
	 */
	public void lookCodeGet(int deviceID){
		util.setEntireCallback(httpCallback);
		util.Get("devices/"+deviceID+"/lookcode",null,LOOK_CODE_GET,tokey);
	}
	public static final int LOOK_CODE_GET = 27;

}
