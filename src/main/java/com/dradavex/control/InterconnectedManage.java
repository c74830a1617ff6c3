/*
 * Builds and sends REST requests that create, change, enable, delete and list device links, each
 * joining a trigger condition on one device to a response action on another, and turns the replies
 * into listener calls. Every request goes through the shared HttpUtil and tags itself with an
 * ACTION ordinal as the event code, which onSuccess and onError switch on to pick what to report.
 * The static helpers map between list positions, display strings and the TRIGGER and RESPONSE
 * enums, so a picker's selected index can become a server value and back.
 */
package com.dradavex.control;

import android.content.Context;

import com.dradavex.R;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.Interconnected;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Callbacks from HttpUtil arrive here, and results are passed on to the single listener set with
 * setmCallBack; replies arriving while no listener is set are logged and dropped.
 */
public class InterconnectedManage implements HttpUtil.OnHttpCallback {

	/**
	 * The ordinal of each constant is the event code sent with a request and compared on reply, so
	 * reordering these constants changes which branch handles a response.
	 */
	public enum ACTION {
		add, update, delete, getSingle, getList
	}

	/**
	 * value is the responseType sent to the server; position is the index of the matching entry in
	 * the list from getResponseAction.
	 */
	public enum RESPONSE {
		takePhoto(101, 0), recording(102, 1), onlineTV(103, 2);

		RESPONSE(int value, int position) {
			this.value = value;
			this.position = position;
		}

		/**
		 * Linear search by server value; returns null for any value not declared here, so callers
		 * must handle an unknown responseType.
		 */
		public static RESPONSE getInstance(int value) {
			for (RESPONSE item : RESPONSE.values()) {
				if (item.getValue() == value) {
					return item;
				}
			}
			return null;
		}

		private int position;

		public int getPosition() {
			return position;
		}

		private int value;

		public int getValue() {
			return value;
		}

	}

	/**
	 * value is the triggerCondition sent to the server; position matches the list from
	 * getFittingCondition, where the three tamper and alarm constants all share index 2, the arm
	 * entry.
	 */
	public enum TRIGGER {
		valveON(102, 0), valveOFF(101, 1), tamperOFF(121, 2), tamperON(122, 2), alarm(100, 2);
		private int value;
		private int position;

		public int getValue() {
			return value;
		}

		TRIGGER(int value, int position) {
			this.value = value;
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * Returns null when no constant has the given value.
		 */
		public static TRIGGER getInstance(int value) {
			for (TRIGGER item : TRIGGER.values()) {
				if (item.getValue() == value) {
					return item;
				}
			}
			return null;
		}

	}

	private String TAG = getClass().getSimpleName();
	/**
	 * Lazily created singleton shared by every caller of getInstance.
	 */
	private static InterconnectedManage manage;
	private HttpUtil.OnManageCallBack mCallBack;
	private HttpUtil util;
	private String tokey;

	private InterconnectedManage(Context context) {
		util = HttpUtil.getI();
	}

	/**
	 * The token is re-read from MySampleDate on every call, not just at creation, so a token saved
	 * after login is picked up by the next getInstance before a request.
	 */
	public static InterconnectedManage getInstance(Context context) {
		if (manage == null) {
			manage = new InterconnectedManage(context);
		}
		manage.tokey = MySampleDate.get().getStringValue("ToKen");
		return manage;
	}

	public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public void add(Interconnected interconnected) {
		// HttpUtil is shared, so the callback is set again before each request to make sure this
		// reply lands in this object's onSuccess and onError.
		util.setEntireCallback(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", interconnected.getName());
		params.put("linkEnable", String.valueOf(true));
		params.put("triggerDeviceId", String.valueOf(interconnected.getTriggerDeviceId()));

		// A part id of -1 means no part, and the key is then left out of the request entirely.
		if (interconnected.getTriggerPartId() != -1) {
			params.put("triggerPartId", String.valueOf(interconnected.getTriggerPartId()));
		}

		params.put("triggerCondition", String.valueOf(interconnected.getTrigger().getValue()));

		params.put("responseDeviceId", String.valueOf(interconnected.getResponseDeviceId()));
		params.put("responseType", String.valueOf(interconnected.getResponse().getValue()));

		// getLinkStart is in seconds, so it is multiplied by 1000 to build the millisecond Date
		// passed to T1Manage.getChinaStandarTime.
		Calendar linkStart = T1Manage.getChinaStandarTime(new Date(interconnected.getLinkStart() * 1000));

		// Only hour and minute are kept, giving seconds since midnight; for example 08:30 gives
		// 8*3600 + 30*60 = 30600, and any seconds field is dropped.
		int linkStartTime = linkStart.get(Calendar.HOUR_OF_DAY) * 60 * 60 + linkStart.get(Calendar.MINUTE) * 60;

		Calendar linkEnd = T1Manage.getChinaStandarTime(new Date(interconnected.getLinkEnd() * 1000));

		int linkEndTime = linkEnd.get(Calendar.HOUR_OF_DAY) * 60 * 60 + linkEnd.get(Calendar.MINUTE) * 60;

		// Equal start and end times are treated as an all-day window, sent as 0 to 86400.
		if (linkStartTime % (24 * 60 * 60) == linkEndTime % (24 * 60 * 60)) {
			linkStartTime = 0;
			linkEndTime = 24 * 60 * 60;
		}

		// When the window crosses midnight, such as 22:00 to 06:00 (79200 >= 21600), the end
		// repeat set is derived from the start set through T1Manage.changeSelect; otherwise both
		// repeat values are the same.
		int linkEndRepeat = interconnected.getLinkStartRepeat();
		if (linkStartTime >= linkEndTime) {
			linkEndRepeat = T1Manage.changeSelect(interconnected.getLinkStartRepeat(), false);
		}

		params.put("linkStart", String.valueOf(linkStartTime));
		params.put("linkEnd", String.valueOf(linkEndTime));

		params.put("linkStartRepeat", String.valueOf(interconnected.getLinkStartRepeat()));
		params.put("linkEndRepeat", String.valueOf(linkEndRepeat));
		util.Post("devices/link", params, ACTION.add.ordinal(), tokey);
	}

	/**
	 * Same time and repeat handling as add, but sends the current enable flag and omits device and
	 * part ids, targeting the existing link by its id with PUT.
	 */
	public void update(Interconnected interconnected) {
		util.setEntireCallback(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", interconnected.getName());
		params.put("linkEnable", String.valueOf(interconnected.isLinkEnable()));
		// Falls back to the raw stored triggerCondition when no TRIGGER enum is attached, for
		// example on an item parsed from the list reply.
		if (interconnected.getTrigger() != null) {
			params.put("triggerCondition", String.valueOf(interconnected.getTrigger().getValue()));
		} else {
			params.put("triggerCondition", String.valueOf(interconnected.getTriggerCondition()));
		}

		if (interconnected.getResponse() != null) {
			params.put("responseType", String.valueOf(interconnected.getResponse().getValue()));
		} else {
			params.put("responseType", String.valueOf(interconnected.getResponseType()));
		}

		Calendar linkStart = T1Manage.getChinaStandarTime(new Date(interconnected.getLinkStart() * 1000));

		int linkStartTime = linkStart.get(Calendar.HOUR_OF_DAY) * 60 * 60 + linkStart.get(Calendar.MINUTE) * 60;

		Calendar linkEnd = T1Manage.getChinaStandarTime(new Date(interconnected.getLinkEnd() * 1000));

		int linkEndTime = linkEnd.get(Calendar.HOUR_OF_DAY) * 60 * 60 + linkEnd.get(Calendar.MINUTE) * 60;

		if (linkStartTime % (24 * 60 * 60) == linkEndTime % (24 * 60 * 60)) {
			linkStartTime = 0;
			linkEndTime = 24 * 60 * 60;
		}

		int linkEndRepeat = interconnected.getLinkStartRepeat();
		if (linkStartTime >= linkEndTime) {
			linkEndRepeat = T1Manage.changeSelect(interconnected.getLinkStartRepeat(), false);
		}

		params.put("linkStart", String.valueOf(linkStartTime));
		params.put("linkEnd", String.valueOf(linkEndTime));

		params.put("linkStartRepeat", String.valueOf(interconnected.getLinkStartRepeat()));
		params.put("linkEndRepeat", String.valueOf(linkEndRepeat));

		util.Put("devices/link/" + interconnected.getDeviceLinkId(), params, ACTION.update.ordinal(), tokey);
	}

	/**
	 * Sends only name, the new enable flag and responseType, leaving times and trigger unchanged
	 * in this request; the reply is reported under the update event code.
	 */
	public void enable(boolean enable, Interconnected interconnected) {
		util.setEntireCallback(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", interconnected.getName());
		params.put("linkEnable", String.valueOf(enable));
		if (interconnected.getResponse() != null) {
			params.put("responseType", String.valueOf(interconnected.getResponse().getValue()));
		} else {
			params.put("responseType", String.valueOf(interconnected.getResponseType()));
		}

		util.Put("devices/link/" + interconnected.getDeviceLinkId(), params, ACTION.update.ordinal(), tokey);
	}

	public void delete(int deviceLinkId) {
		util.setEntireCallback(this);
		util.Del("devices/link/" + deviceLinkId, null, ACTION.delete.ordinal(), tokey);
	}

	public void getSingle(int deviceLinkId) {
		util.setEntireCallback(this);
		util.Get("devices/link/" + deviceLinkId, null, ACTION.getSingle.ordinal(), tokey);
	}

	/**
	 * Pages through links ten at a time, with start as the offset.
	 */
	public void getList(int start) {
		util.setEntireCallback(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(10));

		util.Get("devices/link", params, ACTION.getList.ordinal(), tokey);
	}

	@Override
	public void onSuccess(int action, String result, int eventCode) {

		Lg.i(TAG, action + " onSuccess result:" + result);
		if (mCallBack == null) {
			return;
		}

		if (eventCode == ACTION.add.ordinal()) {
			mCallBack.onManageListener(action, eventCode, true);
		} else if (eventCode == ACTION.delete.ordinal()) {
			mCallBack.onManageListener(action, eventCode, true);
		} else if (eventCode == ACTION.update.ordinal()) {
			mCallBack.onManageListener(action, eventCode, true);
		} else if (eventCode == ACTION.getSingle.ordinal()) {
			// 暂无
		} else if (eventCode == ACTION.getList.ordinal()) {
			Interconnected[] datas = JsonHelper.parseArray(result, Interconnected.class);
			mCallBack.onManageListener(action, eventCode, datas);
		}
	}

	@Override
	public void onError(int action, String result, int eventCode) {
		Lg.i(TAG, action + " onError result:" + result);
		if (mCallBack == null) {
			return;
		}
		if (eventCode == ACTION.add.ordinal()) {
			mCallBack.onManageListener(-1, eventCode, false);
		} else if (eventCode == ACTION.delete.ordinal()) {
			mCallBack.onManageListener(-1, eventCode, false);
		} else if (eventCode == ACTION.update.ordinal()) {
			mCallBack.onManageListener(-1, eventCode, false);
		} else if (eventCode == ACTION.getSingle.ordinal()) {
			// 暂无
		} else if (eventCode == ACTION.getList.ordinal()) {
			mCallBack.onManageListener(-1, eventCode, false);
		}
	}

	/**
	 * The type is taken from bits 4 to 7 of increaseType; for 0x31 this is 3. Known types 1, 2 and
	 * 3 get open and close entries at positions 0 and 1, and every list ends with the arm entry.
	 */
	public static ArrayList<String> getFittingCondition(Context context, int increaseType) {
		ArrayList<String> nameSet = new ArrayList<String>();

		byte jsonType = (byte) (increaseType >> 4 & 0x0000000F);
		switch (jsonType) {
		case 0x01:
			nameSet.add(context.getString(R.string.t1_fitting_infrared_open));
			nameSet.add(context.getString(R.string.t1_fitting_infrared_close));
			break;
		case 0x02:
			nameSet.add(context.getString(R.string.t1_fitting_infrared_open));
			nameSet.add(context.getString(R.string.t1_fitting_infrared_close));
			break;
		case 0x03:
			// Only exactly 0x31 gets the door strings; other type-3 values get the magnetic
			// strings.
			if (increaseType == 0x31) {
				nameSet.add(context.getString(R.string.t1_fitting_action_statue_door_open));
				nameSet.add(context.getString(R.string.t1_fitting_action_statue_door_close));
			} else {
				nameSet.add(context.getString(R.string.t1_fitting_magnetic_open));
				nameSet.add(context.getString(R.string.t1_fitting_magnetic_close));
			}
			break;
		default:
			break;
		}
		nameSet.add(context.getString(R.string.t1_arm));

		return nameSet;
	}

	/**
	 * Starts from the arm string and replaces it only for valveON or valveOFF on types 1 to 3, so
	 * tamper and alarm always show as arm. condition must not be null, since switching on a null
	 * enum throws.
	 */
	public static String getFittingConditionString(Context context, int increaseType, TRIGGER condition) {

		String nameSet = context.getString(R.string.t1_arm);

		byte jsonType = (byte) (increaseType >> 4 & 0x0000000F);
		switch (jsonType) {
		case 0x01:

			switch (condition) {
			case valveOFF:
				nameSet = context.getString(R.string.t1_fitting_infrared_close);
				break;
			case valveON:
				nameSet = context.getString(R.string.t1_fitting_infrared_open);
				break;
			default:
				break;
			}

			break;
		case 0x02:
			switch (condition) {
			case valveOFF:
				nameSet = context.getString(R.string.t1_fitting_infrared_close);
				break;
			case valveON:
				nameSet = context.getString(R.string.t1_fitting_infrared_open);
				break;
			default:
				break;
			}
			break;
		case 0x03:

			if (increaseType == 0x31) {
				switch (condition) {
				case valveOFF:
					nameSet = context.getString(R.string.t1_fitting_action_statue_door_close);
					break;
				case valveON:
					nameSet = context.getString(R.string.t1_fitting_action_statue_door_open);
					break;
				default:
					break;
				}
			} else {
				switch (condition) {
				case valveOFF:
					nameSet = context.getString(R.string.t1_fitting_magnetic_close);
					break;
				case valveON:
					nameSet = context.getString(R.string.t1_fitting_magnetic_open);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

		return nameSet;
	}

	/**
	 * Inverse of the list from getFittingCondition: positions 0 and 1 give valveON and valveOFF
	 * for types 1 to 3, and anything else, including every position for other types, gives alarm.
	 */
	public static TRIGGER getFittingConditionEnum(int position, int increaseType) {

		byte jsonType = (byte) (increaseType >> 4 & 0x0000000F);
		switch (jsonType) {
		case 0x01:
		case 0x02:
		case 0x03:
			if (position == 0) {
				return TRIGGER.valveON;
			} else if (position == 1) {
				return TRIGGER.valveOFF;
			} else {
				return TRIGGER.alarm;
			}
		default:
			return TRIGGER.alarm;
		}

	}

	/**
	 * For types 1 to 3 the enum's own position is used; other types return 0, which is where arm
	 * sits in their one-entry list.
	 */
	public static int getFittingConditionPosition(TRIGGER condition, int increaseType) {
		int position = 0;
		byte jsonType = (byte) (increaseType >> 4 & 0x0000000F);
		switch (jsonType) {
		case 0x01:
		case 0x02:
		case 0x03:
			position = condition.getPosition();
		default:
			break;
		}

		return position;
	}

	/**
	 * Entry order must match the RESPONSE positions: take photo 0, recording 1, online TV 2.
	 */
	public static ArrayList<String> getResponseAction(Context context, SingleDevice singleDevice) {
		ArrayList<String> nameSet = new ArrayList<String>();
		nameSet.add(context.getString(R.string.capturePicture));
		nameSet.add(context.getString(R.string.videos));
		nameSet.add(context.getString(R.string.online_tv));
		return nameSet;
	}

	/**
	 * Returns an empty string only if none of the cases match; response must not be null.
	 */
	public static String getResponseActionString(Context context, SingleDevice singleDevice, RESPONSE response) {
		String nameSet = "";
		switch (response) {
		case recording:
			nameSet = context.getString(R.string.videos);
			break;
		case takePhoto:
			nameSet = context.getString(R.string.capturePicture);
			break;
		case onlineTV:
			nameSet = context.getString(R.string.online_tv);
			break;

		default:
			break;
		}

		return nameSet;
	}

	/**
	 * Maps a picker index back to RESPONSE, returning null for any position outside 0 to 2.
	 */
	public static RESPONSE getResponseActionEnum(int position, SingleDevice singleDevice) {
		RESPONSE response = null;
		switch (position) {
		case 0:
			response = RESPONSE.takePhoto;
			break;
		case 1:
			response = RESPONSE.recording;
			break;
		case 2:
			response = RESPONSE.onlineTV;
			break;
		default:
			break;
		}
		return response;
	}

}
