/*
 * Displays the static more_activity layout, inflated without a parent, and adds no behavior of its
 * own.
 */
package com.norrolor.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrolor.R;

public class MoreFragment extends Fragment{

    /**
     * Holds the inflated root; nothing here reads it again.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.more_activity,null);
        return view;

    }
}
