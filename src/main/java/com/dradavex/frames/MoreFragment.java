/*
 * Shows a static screen: inflates the more_activity layout and keeps the view, with no listeners
 * or other state.
 */
package com.dradavex.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavex.R;

public class MoreFragment extends Fragment {

    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not applied.
        this.view = inflater.inflate(R.layout.more_activity, null);
        return view;
    }


}
