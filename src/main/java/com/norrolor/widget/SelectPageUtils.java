/*
 * Opens GetSelectActivity as a selection page. Each constructor stores its arguments and calls
 * jump at once, so building an instance is enough to launch the page. The tag becomes the intent
 * action, and the result comes back to the given activity's onActivityResult with request code 0.
 * Fields a constructor does not set, visible or picRes, go out as null extras.
 */
package com.norrolor.widget;

import android.app.Activity;
import android.content.Intent;

import com.norrolor.sub_activity.GetSelectActivity;

import java.util.ArrayList;

public class SelectPageUtils {
	private Activity activity;
	private String tag;
	private int title;
	private ArrayList<Integer> picRes;
	private ArrayList<String> textRes;
	private boolean[] select;
	private boolean[] visible;
	private boolean isSingleSelect = false;

	public SelectPageUtils(Activity activity, String tag, int title,
			ArrayList<String> textRes, boolean[] select, boolean isSingleSelect) {
		this.activity = activity;
		this.tag = tag;
		this.title = title;
		this.textRes = textRes;
		this.select = select;
		this.isSingleSelect = isSingleSelect;
		jump();
	}

	public SelectPageUtils(Activity activity, String tag, int title,
			ArrayList<String> textRes, boolean[] select, boolean[] visible,
			boolean isSingleSelect) {
		this.activity = activity;
		this.tag = tag;
		this.title = title;
		this.textRes = textRes;
		this.select = select;
		this.visible = visible;
		this.isSingleSelect = isSingleSelect;
		jump();
	}

	public SelectPageUtils(Activity activity, String tag, int title,
			ArrayList<String> textRes, ArrayList<Integer> picRes,
			boolean[] select, boolean isSingleSelect) {
		this.activity = activity;
		this.tag = tag;
		this.title = title;
		this.textRes = textRes;
		this.picRes = picRes;
		this.select = select;
		this.isSingleSelect = isSingleSelect;
		jump();
	}

	/**
	 * All fields are sent as extras under their own names.
	 */
	private void jump() {
		Intent intent = new Intent(activity, GetSelectActivity.class);
		intent.setAction(tag);
		intent.putExtra("title", title);
		intent.putExtra("isSingleSelect", isSingleSelect);
		intent.putExtra("select", select);
		intent.putExtra("visible", visible);
		intent.putExtra("textRes", textRes);
		intent.putExtra("picRes", picRes);
		activity.startActivityForResult(intent, 0);
	}

}
