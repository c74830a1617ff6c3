/*
 * Opens GetSelectActivity for a result. Each constructor stores the caller's values and launches
 * the screen at once, so creating an instance is the launch. The tag becomes the intent action,
 * and the title, selection flags, visibility flags, texts and picture ids go as extras; fields a
 * constructor does not set are sent as null. The selection returns to the caller activity's
 * onActivityResult with request code 0.
 */
package com.dradavex.widget;

import android.app.Activity;
import android.content.Intent;

import com.dradavex.sub_activity.GetSelectActivity;

import java.util.ArrayList;

public class SelectPageUtils {
	private Activity c;
	private String tag;
	private int title;
	private ArrayList<String> textRes;
	private ArrayList<Integer> picRes;
	private boolean[] select;
    private boolean[] visible;
	private boolean isSingleSelect;
	
	
	public SelectPageUtils(Activity c,String tag,int title,ArrayList<String> textRes,boolean[] select,boolean isSingleSelect){
		this.c=c;
		this.tag=tag;
		this.title=title;
		this.textRes=textRes;
		this.select=select;
		this.isSingleSelect=isSingleSelect;
		jump();
	}

    public SelectPageUtils(Activity c,String tag,int title,ArrayList<String> textRes,boolean[] select,boolean[] visible, boolean isSingleSelect){
        this.c=c;
        this.tag=tag;
        this.title=title;
        this.textRes=textRes;
        this.select=select;
        this.visible=visible;
        this.isSingleSelect=isSingleSelect;
        jump();
    }
	
	public SelectPageUtils(Activity c,String tag,int title,ArrayList<String> textRes,ArrayList<Integer> picRes,boolean[] select,boolean isSingleSelect){
		this.c=c;
		this.tag=tag;
		this.title=title;
		this.textRes=textRes;
		this.picRes=picRes;
		this.select=select;
		this.isSingleSelect=isSingleSelect;
		jump();
	}
	
	private void jump(){
		Intent intent=new Intent(c,GetSelectActivity.class);
		intent.setAction(tag);
		
		intent.putExtra("title", title);
		intent.putExtra("isSingleSelect", isSingleSelect);
		intent.putExtra("select",select);
        intent.putExtra("visible",visible);
		intent.putExtra("textRes",textRes);
		intent.putExtra("picRes", picRes);
		
		c.startActivityForResult(intent, 0);
	}

}
