/*
 * Renders help entries as collapsible rows, each showing either a clickable title bar or the
 * message body with the title repeated above it, chosen by the item's show flag. Tapping the title
 * opens that entry and closes every other one; tapping the body closes it. showCurrentContent
 * rewrites the flags in the shared data list and calls notifyDataSetChanged, so getView rebinds
 * the visible rows and applies each flag through showContent. Title bars at odd positions get the
 * list-item colour, and even ones get back the background saved on first bind.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.ralsanix.HelpMessage;

import java.util.List;

public class HelpMessageAdapter extends CommonBaseAdapter<HelpMessage> {

    public HelpMessageAdapter(Context context, List<HelpMessage> data) {
        super(context, data, R.layout.item_help_message);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        final TextView title = commonViewHolder.getView(R.id.title);
        final LinearLayout messageLayout = commonViewHolder.getView(R.id.message_layout);
        final TextView titleTemplate = commonViewHolder.getView(R.id.title_template);
        final TextView message = commonViewHolder.getView(R.id.message);

        title.setText(datas.get(position).getTitle());
        titleTemplate.setText(datas.get(position).getTitle());
        message.setText(datas.get(position).getContent());
        // The title's first background is saved once in a tag keyed by R.id.title, so a reused row
        // coloured at an odd position can be restored later. A plain Object is stored when there
        // was no background, so the tag is never null again and the capture does not repeat.
        if (title.getTag(R.id.title) == null) {
            title.setTag(R.id.title, title.getBackground() != null ? title.getBackground() : new Object());
        }
        // Example: positions 1 and 3 get the stripe colour, while 0, 2 and 4 get the saved
        // drawable, or null when the placeholder Object was stored.
        if (position % 2 == 1) {
            title.setBackgroundColor(context.getResources().getColor(R.color.sbc_list_item));
        } else {
            Object defaultBackground = title.getTag(R.id.title);
            title.setBackgroundDrawable(defaultBackground instanceof Drawable ? (Drawable) defaultBackground : null);
        }

        //进行显示事件移动的监听事件
        View.OnClickListener listener = new View.OnClickListener() {
            // A single listener serves both views and tells them apart by comparing v with the
            // title and message layout captured in this bind.
            @Override
            public void onClick(View v) {
                if (v == title) {//点击的title部分，进行显示文本信息
                    showCurrentContent(position, true);
                } else if (v == messageLayout) {//点击的文本内容部分，进行显示title信息
                    showCurrentContent(position, false);
                }
            }
        };
        //进行消息显示控件视图点击事件设置
        title.setOnClickListener(listener);
        // The listeners are replaced on every bind, so a reused row always reports its current
        // position.
        messageLayout.setOnClickListener(listener);

        //进行显示视图的赋值
        showContent(title, messageLayout, position, datas.get(position).isShow());

        return commonViewHolder.getConvertView();
    }

    /**
     * 进行title或Content内容部分显示
     *
     * @param title
     * @param messageLayout
     * @param position
     * @param show
     */
    private void showContent(TextView title, LinearLayout messageLayout, int position, boolean show) {
        // Both branches write the flag back into the item, so the stored state matches what is on
        // screen even when getView is the caller.
        if (show) {//显示内容View
            title.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);

            datas.get(position).setShow(show);
        } else {//显示主题View
            title.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);

            datas.get(position).setShow(show);
        }
    }

    /**
     * 展开当前Item中的文本消息，或者关闭当前文本消息显示
     *
     * @param position
     */
    public void showCurrentContent(int position, boolean show) {
        // Clears every other item's flag, so at most the given position stays open. Example: with
        // three items and position 1, show=true gives false,true,false and show=false gives all
        // false.
        for (int i = 0; i < datas.size(); i++) {
            if (i != position) {//只有一个消息气泡进行显示
                datas.get(i).setShow(false);
            }
        }

        datas.get(position).setShow(show);
        // Makes the visible rows rebind, so rows closed by the loop hide their message body.
        notifyDataSetChanged();
    }
}
