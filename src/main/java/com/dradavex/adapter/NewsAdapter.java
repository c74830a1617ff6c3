/*
 * Binds news items (title, content, date and thumbnail) and treats showing the last row as the cue
 * to load the next page. Each thumbnail first shows a placeholder and then loads through
 * URLImageView.loadURLPic. After a successful load, the bitmap is saved through BitmapHelper under
 * the view's SAVE_FILE_NAME when that name is not empty.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.helper.BitmapHelper;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.dradavex.myClass.URLImageView;
import com.dradavex.widget.SysApp;
import com.ralsanix.News;

import java.util.List;

public class NewsAdapter extends CommonBaseAdapter<News> {

    /**
     * Optional paging listener. Only doQueryNext is called, and null is allowed.
     */
    private OnLastListener listener;

    public NewsAdapter(Context context, List<News> data, OnLastListener listener) {
        super(context, data, R.layout.item_news_message);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        final URLImageView image = commonViewHolder.getView(R.id.image);
        TextView title = commonViewHolder.getView(R.id.title);
        TextView message = commonViewHolder.getView(R.id.message);
        TextView date = commonViewHolder.getView(R.id.date);

        title.setText(datas.get(position).getTitle());
        message.setText(datas.get(position).getContent());
        date.setText(datas.get(position).getAddOn());

        // The placeholder is set before loading, so a reused row does not keep the previous item's
        // picture while the new one loads.
        image.setImageResource(R.mipmap.news_default);
        // The pattern has one capture group taking the part of the URL after "/oss/news/".
        image.loadURLPic(datas.get(position).getThumb(), ".*?/oss/news/(.*)", ImageView.ScaleType.FIT_CENTER, new URLImageView.ILoadFinish() {
            @Override
            public void success(Bitmap bitmap) {
                // The save is skipped when SAVE_FILE_NAME is null or empty.
                if (!TextUtils.isEmpty(image.SAVE_FILE_NAME)) {
                    BitmapHelper.onSave(SysApp.context, bitmap, image.SAVE_FILE_NAME);
                }
            }

            @Override
            public void error() {

            }
        });

        // doQueryNext runs on every bind of the last row, not just the first, so the listener must
        // tolerate repeated calls.
        if (position == getCount() - 1) {
            if (listener != null) {
                listener.doQueryNext();
            }
        }
        return commonViewHolder.getConvertView();
    }
}
