/*
 * Shows the details of one alarm event taken from the launching intent: its alarm text as title,
 * its timestamp, a description line and one image view for each of its image paths. The first
 * image view comes from the layout, and any further ones are copies added to the same parent. Each
 * image with a usable path is tied to a per-user local cache path in mPicMap; a cached file is
 * loaded from disk, otherwise the remote path is loaded. The load handler set up in initCube then
 * writes each newly fetched picture to its mapped path.
 */
package com.norrolor.peephole.brivaro.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.helper.FileHelper;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrivaroVisitorRecordInfoActivity extends MyBaseActivity implements View.OnClickListener
{
	private static final String TAG = "BrivaroVisitorRecordInfoActivity";
	private CubeImageView eventImageView;
	private ImageLoader imageLoader;
	/**
	 * Keys are image view instances and values are their local cache paths; initView fills it and
	 * the load handler reads it to decide whether and where to save a picture.
	 */
	private SimpleArrayMap<CubeImageView, String> mPicMap = new SimpleArrayMap<>();

	/**
	 * Sets inherited fields for the base activity: the layout to use and the creation flag, both
	 * in place before onCreate runs.
	 */
	public BrivaroVisitorRecordInfoActivity()
	{
		layoutResID = R.layout.activity_event_detail;
		onCreateFlag = true;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// The loader and its handler are created before the base class setup and before
		// initActivity, so imageLoader is already set when image loads are requested.
		initCube();
		super.onCreate(savedInstanceState);
		super.initActivity();
	}

	private void initCube()
	{
		imageLoader = ImageLoaderFactory.create(this);
		DefaultImageLoadHandler handler = new DefaultImageLoadHandler(this)
		{
			@Override public void onLoadFinish(ImageTask imageTask, CubeImageView imageView, BitmapDrawable drawable)
			{
				// Cache the loaded picture locally if it has not been saved yet
				String savePath = mPicMap.get(imageView);
				// Views with no mapping, such as those showing the failure image, have no save
				// path, so nothing is written for them.
				if(!TextUtils.isEmpty(savePath))
				{
					// An existing file is never overwritten; pictures loaded from the local file
					// URL skip saving this way, because their path already exists.
					if(!new File(savePath).exists())
					{
						FileOutputStream fos = null;
						try
						{
							fos = new FileOutputStream(savePath);
							// The bitmap is compressed as WEBP at quality 70, and the stream is
							// flushed only when compression reports success.
							if(drawable.getBitmap().compress(Bitmap.CompressFormat.WEBP, 70, fos))
								fos.flush();
						}
						catch(FileNotFoundException e)
						{
							e.printStackTrace();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
						finally
						{
							if(fos != null)
							{
								try
								{
									fos.close();
								}
								catch(IOException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
				// The base handler is called after the save attempt, so the drawable is still
				// shown even if saving threw and was logged.
				super.onLoadFinish(imageTask, imageView, drawable);
			}
		};
		// Images that fail to load show this resource instead.
		handler.setErrorResources(R.mipmap.pic_fail);
		imageLoader.setImageLoadHandler(handler);
	}

	@Override public void initView()
	{
		// The pattern has two spaces between the date and the time.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		T1Event event = (T1Event)getIntent().getSerializableExtra("event");
		((TextView)findViewById(R.id.title_string)).setText(event.getAlarmString(this));
		((TextView)findViewById(R.id.event_title)).setText(event.getAlarmString(this));
		((TextView)findViewById(R.id.event_date)).setText(ft.format(new Date(event.getAlarmTime() * 1000L)));
		// Builds "(location)name alarm", e.g. location "Hall" and name "Door" give "(Hall)Door "
		// followed by the alarm text; with no part name, the product name for the part type is
		// used instead.
		StringBuffer buffer = new StringBuffer();
		if(!TextUtils.isEmpty(event.getPartLocation()))
		{
			buffer.append("(" + event.getPartLocation() + ")");
		}
		if(!TextUtils.isEmpty(event.getPartName()))
		{
			buffer.append(event.getPartName());
		}
		else
		{
			buffer.append(T1Fitting.getProduceNameByType(this, event.getPartType()));
		}
		buffer.append(" " + event.getAlarmString(this));
		((TextView)findViewById(R.id.event_description)).setText(buffer.toString());
		eventImageView = (CubeImageView)findViewById(R.id.event_pic);
		ViewGroup parent = (ViewGroup)eventImageView.getParent();
		final String[] imagePaths = event.getImagePath();
		// One view per image path; index 0 reuses the view from the layout.
		CubeImageView[] cis = new CubeImageView[imagePaths.length];
		cis[0] = eventImageView;
		for(int i = 0; i < imagePaths.length; i++)
		{
			if(i != 0)
			{
				// Each extra view copies the first view's layout params and is appended to the
				// same parent.
				CubeImageView eventAdd = new CubeImageView(this);
				eventAdd.setLayoutParams(eventImageView.getLayoutParams());
				cis[i] = eventAdd;
				parent.addView(cis[i]);
			}
			// An empty path or the "CAPTURE_FAILED" marker shows the failure image, centred, and
			// leaves the view out of mPicMap.
			if(!TextUtils.isEmpty(imagePaths[i]) && !imagePaths[i].equals("CAPTURE_FAILED"))
			{
				// The cache path depends on the user, the event record id and the image index,
				// e.g. the second image of record 42 maps to ".../event_42_1.jpg".
				String localPic = FileHelper.getExternalSdCardPath() + "/hnn/" + "userDate/" + UserManageHelper.getUserId() + "/event_" + event.getEventRecordId() + "_" + i + ".jpg";
				mPicMap.put(cis[i], localPic);
				if(new File(localPic).exists())
				{
					// A cached copy is loaded through a file URL, so no network fetch is needed.
					cis[i].loadImage(imageLoader, "file://" + localPic);
				}
				else
				{
					cis[i].loadImage(imageLoader, imagePaths[i]);
				}
			}
			else
			{
				cis[i].setImageResource(R.mipmap.pic_fail);
				cis[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}

	@Override public void initButton()
	{
	}

	@Override public void initListView()
	{
	}

	@Override public void onClick(View view)
	{
	}
}
