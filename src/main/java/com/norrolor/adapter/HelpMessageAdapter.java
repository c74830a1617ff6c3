/*
 * Shows help entries as an accordion that holds at most one open entry after any tap. Each row has
 * a title view and a message layout, and the entry's show flag decides which of the two is
 * visible. Tapping the title opens that entry and closes all others, and tapping the message
 * closes it. Both taps go through showCurrentContent, which sets the flags and redraws.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.ralsanix.HelpMessage;

import java.util.List;

public class HelpMessageAdapter extends CommonBaseAdapter<HelpMessage> {

    public HelpMessageAdapter(Context context, List<HelpMessage> data) {
        super(context, data, R.layout.item_help_message);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        final TextView title = (TextView) commonViewHolder.getView(R.id.title);
        final LinearLayout messageLayout = (LinearLayout) commonViewHolder.getView(R.id.message_layout);
        TextView title2 = (TextView) commonViewHolder.getView(R.id.title_template);
        TextView message = (TextView) commonViewHolder.getView(R.id.message);
        title.setText(datas.get(position).getTitle());
        // The title text is set on both the collapsed title and the title inside the message
        // layout.
        title2.setText(datas.get(position).getTitle());
        message.setText(datas.get(position).getContent());
        // Remember the title's layout background once, so even rows can get it back.
        if (title.getTag(R.id.title) == null) {
            // The key must be a resource id, because View.setTag(int, Object) throws for other
            // keys; R.id.title serves as that key.
            title.setTag(R.id.title, new Drawable[] {title.getBackground()});
        }
        // Odd positions get the list item colour and even ones the saved background, so the
        // stripes stay right when rows are recycled.
        if (position%2==1) {
			title.setBackgroundColor(context.getResources().getColor(R.color.sbc_list_item));
		} else {
            title.setBackgroundDrawable(((Drawable[]) title.getTag(R.id.title))[0]);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == title) {
                    showCurrentContent(position, true);
                } else if (v == messageLayout){
                    showCurrentContent(position, false);
                }
            }
        };
        title.setOnClickListener(listener);
        messageLayout.setOnClickListener(listener);
        // Applied last so that a row recycled from an open entry shows this entry's own state.
        showContent(title, messageLayout, position, datas.get(position).isShow());
        return commonViewHolder.getConvertView();
    }

    private void showContent(TextView title , LinearLayout messageLayout, int position, boolean showContent) {
        if (showContent) {
            title.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            datas.get(position).setShow(showContent);
        } else {
            title.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
            datas.get(position).setShow(showContent);
        }
    }

    /**
     * Closes every other entry, sets this one to showContent and redraws; passing false closes all
     * entries.
     */
    public void showCurrentContent(int position, boolean showContent) {
        for (int i = 0; i < datas.size(); i++) {
            if (i != position) {
                datas.get(i).setShow(false);
            }
        }
        datas.get(position).setShow(showContent);
        notifyDataSetChanged();
    }
}
