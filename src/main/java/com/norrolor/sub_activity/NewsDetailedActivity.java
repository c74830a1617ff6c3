/*
 * Displays one news item's title, date, content and thumbnail, taken from the "news" Serializable
 * extra that NewsActivity puts on its intent.
 */
package com.norrolor.sub_activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.News;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

public class NewsDetailedActivity extends MyBaseActivity {

	private CubeImageView mNewPic;// 消息的封面图标
	private TextView mNewTitle;// 消息的标题
	private TextView mNewDate;// 消息日期
	private TextView mNewContent;// 消息内容
	private News news;
	private ImageLoader imageLoader;

	public NewsDetailedActivity() {
		layoutResID = R.layout.activity_new_detailed;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoaderFactory.create(this);
		// The extra is read before initActivity so that news is already set when initListView
		// fills the views.
		news = (News) this.getIntent().getSerializableExtra("news");
		super.initActivity();
	}

	@Override
	public void initView() {
	}

	@Override
	public void initButton() {
	}

	@Override
	public void initListView() {
		mNewTitle = (TextView) findViewById(R.id.new_title);
		mNewDate = (TextView) findViewById(R.id.new_date);
		mNewContent = (TextView) findViewById(R.id.new_content);
		mNewPic = (CubeImageView) findViewById(R.id.new_pic);
		mNewTitle.setText(news.getTitle());
		mNewDate.setText(news.getAddOn());
		mNewContent.setText(news.getContent());
		// The thumbnail is fetched into the CubeImageView with the loader created in onCreate.
		mNewPic.loadImage(imageLoader,news.getThumb());
	}
}
