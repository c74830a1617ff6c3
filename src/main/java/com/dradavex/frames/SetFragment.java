/*
 * Builds the settings screen: it inflates the layout, routes taps on each row to its sub-activity
 * and swaps the icons of three rows while they are pressed. On every resume it registers itself as
 * the callback of the UserManage singleton and asks for user info. The reply lands in
 * onManageListener, which fills the name views. onAttach must store the host and onCreateView must
 * look up the views before any click or callback reaches them, and onDestroy unregisters the
 * callback.
 */
package com.dradavex.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.activity.GalleryActivity;
import com.dradavex.control.UserManage;
import com.dradavex.http.HttpUtil;
import com.dradavex.sub_activity.AboutActivity;
import com.dradavex.sub_activity.HelpActivity;
import com.dradavex.sub_activity.NewsActivity;
import com.dradavex.sub_activity.PersonalActivity;
import com.dradavex.sub_activity.SetActivity;
import com.dradavex.sub_activity.friend.FriendActivity;
import com.dradavex.sub_activity.interconnected.IndexActivity;
import com.dradavex.sub_activity.myshare.ShareActivity;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.util.ArrayList;

public class SetFragment extends Fragment implements HttpUtil.OnManageCallBack {

	/**
	 * Set in onAttach by a cast, so a host that is not an HnActivity fails there; it is the
	 * context for every Intent started from this screen.
	 */
	private HnActivity activity;
	private View view;
	private TextView mUserNameView, mNickNameView;
	private ImageView mUserPortraitView;
	private int mAnimationDuration = 500;

	@Override
	public void onAttach(Activity activity) {
		this.activity = (HnActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_set, container, false);
		// The views must be looked up before onResume triggers the user-info request, because
		// onManageListener writes into them.
		initView();
		inttButton();
		return view;
	}

	private void initView() {
		mUserNameView = (TextView) view.findViewById(R.id.set_user_name);
		mNickNameView = (TextView) view.findViewById(R.id.set_nickname);
		mUserPortraitView = (ImageView) view.findViewById(R.id.set_portrait);
	}

	private void inttButton() {

		// One listener serves every row and picks the target by the tapped view's id.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.set_personal) {// 个人信息
					// Personal info opens only once a user object has been loaded; otherwise the
					// t1_set_jump_fail string is shown instead.
					if (UserManage.user != null) {
						goNextActivity(PersonalActivity.class);
					} else {
						Tt.show(activity, getString(R.string.t1_set_jump_fail));
					}

				} else if (id == R.id.set_about) {// 关于
					goNextActivity(AboutActivity.class);

				} else if (id == R.id.set_help) {// 帮助
					goNextActivity(HelpActivity.class);

				} else if (id == R.id.set_set) {// 应用设置
					// Unlike the other rows, this one is started for a result with request code 0;
					// the user info is reloaded anyway when this fragment resumes on return.
					startActivityForResult(new Intent(activity, SetActivity.class), 0);
				} else if (id == R.id.set_new) {// 最新
					goNextActivity(NewsActivity.class);

				} else if (id == R.id.set_gallery) {// 相册
					goNextActivity(GalleryActivity.class);

				} else if (id == R.id.set_shareLayout) {// 分享
					goNextActivity(ShareActivity.class);

				} else if (id == R.id.set_interconnected) {// 互联
					goNextActivity(IndexActivity.class);
				} else if (id == R.id.set_friends) {// 好友
					goNextActivity(FriendActivity.class);
				}

			}

		};
		view.findViewById(R.id.set_personal).setOnClickListener(clickListener);
		view.findViewById(R.id.set_about).setOnClickListener(clickListener);
		view.findViewById(R.id.set_help).setOnClickListener(clickListener);
		view.findViewById(R.id.set_set).setOnClickListener(clickListener);
		view.findViewById(R.id.set_new).setOnClickListener(clickListener);
		view.findViewById(R.id.set_gallery).setOnClickListener(clickListener);
		view.findViewById(R.id.set_shareLayout).setOnClickListener(clickListener);
		view.findViewById(R.id.set_interconnected).setOnClickListener(clickListener);
		view.findViewById(R.id.set_friends).setOnClickListener(clickListener);

		// The touch listener reads this list by index, so the order gallery (0), friends (1),
		// share (2) must match the branches below.
		final ArrayList<ImageView> picList = new ArrayList<ImageView>();
		picList.add((ImageView) view.findViewById(R.id.set_gallery_pic));
		picList.add((ImageView) view.findViewById(R.id.set_friends_pic));
		picList.add((ImageView) view.findViewById(R.id.set_shareLayout_pic));

		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				// DOWN switches to the pressed icon, and UP or CANCEL restores it; CANCEL is
				// needed so the icon does not stay pressed when the gesture is taken away.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (id == R.id.set_gallery) {
						picList.get(0).setImageResource(R.mipmap.set_album_pressed);
					} else if (id == R.id.set_friends) {
						picList.get(1).setImageResource(R.mipmap.set_friend_pressed);
					} else if (id == R.id.set_shareLayout) {
						picList.get(2).setImageResource(R.mipmap.set_share_pressed);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (id == R.id.set_gallery) {
						picList.get(0).setImageResource(R.mipmap.set_album_press);
					} else if (id == R.id.set_friends) {
						picList.get(1).setImageResource(R.mipmap.set_friend_press);
					} else if (id == R.id.set_shareLayout) {
						picList.get(2).setImageResource(R.mipmap.set_share_press);
					}
				}
				// Returning false leaves the event unconsumed, so the click listener on the same
				// view still fires.
				return false;
			}
		};
		view.findViewById(R.id.set_gallery).setOnTouchListener(touchListener);
		view.findViewById(R.id.set_friends).setOnTouchListener(touchListener);
		view.findViewById(R.id.set_shareLayout).setOnTouchListener(touchListener);
	}

	private void goNextActivity(Class<?> clazz) {
		Intent intent = new Intent(activity, clazz);

		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume shows changes made in a sub-activity as soon as the user comes
		// back.
		refreshUserInfo();

	}

	private void refreshUserInfo() {
		UserManage user = UserManage.getInstance();
		// The singleton keeps one callback, so it must be set before getUserInfo for the reply to
		// reach this fragment.
		user.setmCallBack(this);
		user.getUserInfo();
	}

	@Override
	public void onManageListener(int manageStatus, int requestCode, Object result) {
		// Status -4 shows the ComBase.NET_FAIL_REMIND_RES string and leaves the views unchanged.
		if (manageStatus == -4) {
			Tt.show(getActivity(), getString(ComBase.NET_FAIL_REMIND_RES));
		} else {
			// Only request code 720 updates the views; other codes are ignored.
			switch (requestCode) {
			case 720:
				if (UserManage.user != null) {
					mNickNameView.setText(UserManage.user.getNickname());
					mUserNameView.setText(UserManage.user.getUsername());

					// TextUtils.isEmpty treats null as empty, so TextView02 is shown when the
					// nickname is null or "" and hidden otherwise.
					boolean nickName = !TextUtils.isEmpty(UserManage.user.getNickname());
					view.findViewById(R.id.TextView02).setVisibility(nickName ? View.GONE : View.VISIBLE);

				}
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the singleton's callback stops it from holding this fragment or writing into
		// its views after destruction.
		UserManage.getInstance().setmCallBack(null);
	}
}
