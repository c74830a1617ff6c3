/*
 * Runs the settings tab: nine rows, all sharing one click listener that opens a screen per row id,
 * and three of those rows also swap their icon while pressed. Each time the tab resumes it asks
 * the UserManage singleton for the user's info with this fragment as the callback. The reply with
 * event code 720 fills in the nickname and user name. onDestroy clears that callback.
 */
package com.norrolor.frames;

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

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.GalleryActivity;
import com.norrolor.control.UserManage;
import com.norrolor.http.HttpUtil;
import com.norrolor.sub_activity.AboutActivity;
import com.norrolor.sub_activity.HelpActivity;
import com.norrolor.sub_activity.NewsActivity;
import com.norrolor.sub_activity.PersonalActivity;
import com.norrolor.sub_activity.SetActivity;
import com.norrolor.sub_activity.friend.FriendActivity;
import com.norrolor.sub_activity.interconnected.IndexActivity;
import com.norrolor.sub_activity.myshare.ShareActivity;
import com.ralsanix.Tt;

import java.util.ArrayList;

public class SetFragment extends Fragment implements HttpUtil.OnManageCallBack {
    private View view;

    private TextView mNickNameView;
    private TextView mUserNameView;
    private ImageView mUserPortraitView;

    private int mAnimationDuration;
    private HnActivity activity;

    public SetFragment() {
        mAnimationDuration = 500;
    }

    public void onAttach(Activity activity) {
        // The host must be an HnActivity or this cast throws; it serves as the Context for intents
        // and toasts.
        this.activity = (HnActivity) activity;
        super.onAttach(activity);

    }

    public View onCreateView(LayoutInflater layoutinflater,
                             ViewGroup viewgroup, Bundle bundle) {
        view = layoutinflater.inflate(R.layout.fragment_set, viewgroup, false);
        // initView comes first so the text and image fields exist before any reply reaches
        // onManageListener.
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
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves all nine rows and chooses the screen by the id of the
                // clicked view.
                int id = v.getId();
                if (id == R.id.set_personal) {
                    // The personal screen opens only once UserManage.user is loaded; until then a
                    // toast is shown instead.
                    if (UserManage.user != null) {
                        goNextActivity(PersonalActivity.class);
                    } else {
                        Tt.show(activity, getString(R.string.t1_set_jump_fail));
                    }
                } else if (id == R.id.set_about) {
                    goNextActivity(AboutActivity.class);
                } else if (id == R.id.set_help) {
                    goNextActivity(HelpActivity.class);
                } else if (id == R.id.set_set) {
                    // The settings screen is started for a result with request code 0; every other
                    // row uses a plain startActivity.
                    startActivityForResult(new Intent(activity, SetActivity.class), 0);
                } else if (id == R.id.set_new) {
                    goNextActivity(NewsActivity.class);
                } else if (id == R.id.set_gallery) {
                    goNextActivity(GalleryActivity.class);
                } else if (id == R.id.set_shareLayout) {
                    goNextActivity(ShareActivity.class);
                } else if (id == R.id.set_interconnected) {
                    goNextActivity(IndexActivity.class);
                } else if (id == R.id.set_friends) {
                    goNextActivity(FriendActivity.class);
                }
            }
        };

        view.findViewById(R.id.set_personal).setOnClickListener(listener);
        view.findViewById(R.id.set_about).setOnClickListener(listener);
        view.findViewById(R.id.set_help).setOnClickListener(listener);
        view.findViewById(R.id.set_set).setOnClickListener(listener);
        view.findViewById(R.id.set_new).setOnClickListener(listener);
        view.findViewById(R.id.set_gallery).setOnClickListener(listener);
        view.findViewById(R.id.set_shareLayout).setOnClickListener(listener);
        view.findViewById(R.id.set_interconnected).setOnClickListener(listener);
        view.findViewById(R.id.set_friends).setOnClickListener(listener);

        // The order matters: index 0 is the gallery icon, 1 friends and 2 share, matching the
        // lookups in the touch listener.
        final ArrayList<ImageView> picList = new ArrayList<>();
        picList.add((ImageView) view.findViewById(R.id.set_gallery_pic));
        picList.add((ImageView) view.findViewById(R.id.set_friends_pic));
        picList.add((ImageView) view.findViewById(R.id.set_shareLayout_pic));

        // Swaps in the pressed icon on ACTION_DOWN and restores it on ACTION_UP or ACTION_CANCEL.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int id = view.getId();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (id == R.id.set_gallery) {
                        picList.get(0).setImageResource(R.mipmap.set_album_pressed);
                    } else if (id == R.id.set_friends) {
                        picList.get(1).setImageResource(R.mipmap.set_friend_pressed);
                    } else if (id == R.id.set_shareLayout) {
                        picList.get(2).setImageResource(R.mipmap.set_share_pressed);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (id == R.id.set_gallery) {
                        picList.get(0).setImageResource(R.mipmap.set_album_press);
                    } else if (id == R.id.set_friends) {
                        picList.get(1).setImageResource(R.mipmap.set_friend_press);
                    } else if (id == R.id.set_shareLayout) {
                        picList.get(2).setImageResource(R.mipmap.set_share_press);
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener on the same
                // row still fires after the icon swap.
                return false;
            }
        };

        // Only these three rows get the pressed-icon swap.
        view.findViewById(R.id.set_gallery).setOnTouchListener(onTouchListener);
        view.findViewById(R.id.set_friends).setOnTouchListener(onTouchListener);
        view.findViewById(R.id.set_shareLayout).setOnTouchListener(onTouchListener);

    }

    private void goNextActivity(Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is requested on every resume, so the names show the latest reply after coming
        // back from any screen opened here.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        UserManage userManage = UserManage.getInstance();
        // The singleton holds one callback, and it is set to this fragment right before the
        // request so that the reply reaches onManageListener.
        userManage.setmCallBack(this);
        userManage.getUserInfo();
    }

    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        switch (eventCode) {
            // Event code 720 carries the user info. If UserManage.user is still null, the views
            // are left as they were, and every other code is ignored.
            case 720:
                if (UserManage.user != null) {
                    mNickNameView.setText(UserManage.user.getNickname());
                    mUserNameView.setText(UserManage.user.getUsername());

                    // The TextView02 view is shown only when the nickname is empty and hidden
                    // otherwise.
                    boolean hasNickname = !TextUtils.isEmpty(UserManage.user.getNickname());
                    view.findViewById(R.id.TextView02).setVisibility(hasNickname ? View.GONE :
                            View.VISIBLE);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the singleton's callback so that replies arriving after destruction are not
        // delivered to this fragment.
        UserManage.getInstance().setmCallBack(null);
    }
}
