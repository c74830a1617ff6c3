package com.norrolor.util;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrolor.R;

/**
 * Shows or hides the text of a password field (and sets its eye icon), keeping the cursor at the end.
 */
public class PasswordUtil {

    public void passwordVisibleSwitch(boolean visible, EditText et) {
        et.setInputType(InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        et.setSelection(et.getText().length());
    }

    public void passwordVisibleSwitch(boolean visible, EditText et, ImageView eyeIcon) {
        eyeIcon.setImageResource(visible ? R.mipmap.add_show_pw : R.mipmap.add_show_pw_dis);
        passwordVisibleSwitch(visible, et);
    }
}
