/*
 * Lists video files by path, each row showing a thumbnail loaded from the local file, a play
 * button and a progress view. Taps on the play button go to the OnItemClickListener given at
 * construction. The owner marks one row as loading through setLoadingPosition, which swaps that
 * row's button for the progress view.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

import java.io.File;
import java.util.List;

public class EventVideoListAdapter extends CommonBaseAdapter<String> {
    private AdapterView.OnItemClickListener listener;
    /**
     * -1 means no row is loading, since no position is negative.
     */
    private int loadingPosition = -1;
    private ImageLoader imageVideoLoader;
    private boolean first = true;


    public EventVideoListAdapter(Context context, List<String> data, ImageLoader imageVideoLoader, AdapterView.OnItemClickListener listener) {
        super(context, data, R.layout.item_alarm_event_videos);
        this.listener = listener;
        this.imageVideoLoader = imageVideoLoader;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        CubeImageView image = (CubeImageView) commonViewHolder.getView(R.id.video);
        // A thumbnail load starts only while first is true and a file exists at this path;
        // otherwise no load is started for the image view.
        if (new File(datas.get(position)).exists() && first) {
            image.loadImage(imageVideoLoader, "file://" + datas.get(position));
        }
        ImageButton button = (ImageButton) commonViewHolder.getView(R.id.play);
        // The parent is passed as null and the id as 0, so the listener can rely only on the view
        // and the position.
        button.setOnClickListener(v -> listener.onItemClick(null, v, position, 0));
        View view = commonViewHolder.getView(R.id.progress);
        if (position == loadingPosition) {
            view.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
        return commonViewHolder.getConvertView();
    }

    public void setLoadingPosition(int loadingPosition) {
        this.loadingPosition = loadingPosition;
        notifyDataSetChanged();
    }

    public int getLoadingPosition() {
        return loadingPosition;
    }

    /**
     * Setting false stops getView from starting thumbnail loads; it does not redraw by itself.
     */
    public void setFirst(boolean first) {
        this.first = first;
    }
}
