/*
 * A RecyclerView version of the news list: the base class creates and binds rows through
 * onCreateViewHolderAbs and onBindViewHolderAbs, and binding the last item asks the listener for
 * more. A one-shot Timer set in the constructor flips loadComplete to true after ten seconds.
 * Callers read that flag through isLoadComplete, and nothing else sets it.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonBaseRecyclerAdapter;
import com.ralsanix.News;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsRecyclerAdapter extends CommonBaseRecyclerAdapter<News> {
    private ImageLoader imageLoader;
    private CommonBaseAdapter.OnLastListener listener;
    /**
     * Written only by the timer task; it stays false for the first ten seconds after construction,
     * whatever has loaded.
     */
    private boolean loadComplete = false;

    public NewsRecyclerAdapter(Context context, List<News> datas, CommonBaseAdapter.OnLastListener listener) {
        super(context, datas, R.layout.item_news_message);
        imageLoader = ImageLoaderFactory.create(context);
        this.listener = listener;
        // mark loading as complete after 10 seconds
        final Timer timer = new Timer();
        // Runs once on the Timer's background thread, and cancelling inside run ends that thread
        // after this single task.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadComplete = true;
                timer.cancel();
            }
        }, 10*1000);
    }

    @Override
    public ViewHold onCreateViewHolderAbs(ViewGroup parent) {
        // Inflates against the parent without attaching, as RecyclerView expects for item views.
        return new ViewHold(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position) {
        ViewHold hold = (ViewHold) holder;
        hold.title.setText(datas.get(position).getTitle());
        hold.message.setText(datas.get(position).getContent());
        hold.date.setText(datas.get(position).getAddOn());
        // The placeholder goes first, so a reused holder does not show the previous item's
        // thumbnail while the new one loads.
        hold.image.setImageResource(R.mipmap.news_default);
        hold.image.loadImage(imageLoader, datas.get(position).getThumb());
        // Fires every time the last item is bound.
        if (position == getItemCount() - 1 && listener != null) {
            listener.doQueryNext();
        }
    }

    /**
     * Looks up the four row views once per holder, so binding does not repeat findViewById.
     */
    class ViewHold extends CommonRecyclerViewHolder {
        CubeImageView image;
        TextView title;
        TextView message;
        TextView date;

        public ViewHold(View itemView) {
            super(itemView);
            image = (CubeImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);
            date = (TextView) itemView.findViewById(R.id.date);

        }
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }
}
