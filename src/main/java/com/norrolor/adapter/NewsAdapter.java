/*
 * Shows news items with a thumbnail, title, text and date, loading thumbnails through the cube
 * ImageLoader. Binding the last row asks the listener for the next page, which gives endless
 * scrolling.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.ralsanix.News;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;

public class NewsAdapter extends CommonBaseAdapter<News> {
    private ImageLoader imageLoader;
    private OnLastListener listener;

    public NewsAdapter(Context context, List<News> datas,OnLastListener listener) {
        super(context, datas, R.layout.item_news_message);
        // One loader per adapter, shared by every row.
        imageLoader = ImageLoaderFactory.create(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context,convertView,parent,resourceId);
        CubeImageView image = (CubeImageView) commonViewHolder.getView(R.id.image);
        TextView title = (TextView) commonViewHolder.getView(R.id.title);
        TextView message = (TextView) commonViewHolder.getView(R.id.message);
        TextView date = (TextView) commonViewHolder.getView(R.id.date);

        title.setText(datas.get(position).getTitle());
        message.setText(datas.get(position).getContent());
        date.setText(datas.get(position).getAddOn());
        // The placeholder is set first, so a recycled row does not keep an older thumbnail while
        // the new one loads.
        image.setImageResource(R.mipmap.news_default);
        image.loadImage(imageLoader,datas.get(position).getThumb());
        // This runs each time the last row is bound, so scrolling back to the end asks again; the
        // listener is optional.
        if (position == getCount()-1 && listener!=null){
            listener.doQueryNext();
        }
        return commonViewHolder.getConvertView();
    }


}
