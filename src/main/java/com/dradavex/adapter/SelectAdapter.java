/*
 * Shows an option list with single or multiple selection. The selection state is the caller's
 * boolean array, one flag per entry, changed in place when a row is tapped. An optional second
 * list of drawable ids gives each row an icon.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;

import java.util.List;

public class SelectAdapter extends CommonBaseAdapter<String> {
    private boolean singleSelect;
    private boolean[] select = null;
    private List<Integer> picRes = null;

    /**
     * data[0] holds the label strings and the optional data[1] holds image resource ids. select,
     * and data[1] when given, must have at least as many entries as data[0], since both are
     * indexed by row position.
     */
    public SelectAdapter(Context context, boolean singleSelect, boolean[] select, List... data) {
        super(context, data[0], R.layout.item_select);
        this.singleSelect = singleSelect;
        this.select = select;
        if (data.length > 1 && data[1] != null) {
            picRes = data[1];
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        ImageView pic = holder.getView(R.id.pic);
        TextView name = holder.getView(R.id.name);
        final ImageView checkPic = holder.getView(R.id.check);

        name.setText(datas.get(position));

        // The check mark follows the array. The icon is hidden unless image ids were supplied.
        checkPic.setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
        pic.setVisibility(View.GONE);
        if (picRes != null) {
            pic.setImageResource(picRes.get(position));
            pic.setVisibility(View.VISIBLE);
        }
        holder.getView(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In single mode, a tap always selects this row (tapping it again keeps it),
                // clears the rest and refreshes; in multiple mode it flips the flag. Example:
                // single mode, {true,false,false}, tapping row 2 gives {false,false,true}.
                if (singleSelect) {
                    select[position] = true;
                    changeOtherSelect(position);
                } else {
                    select[position] = !select[position];
                }
                // Updates the tapped row at once. In single mode, the refresh also redraws the
                // rows that were cleared.
                checkPic.setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
            }
        });
        return holder.getConvertView();
    }

    /**
     * Function：单选情况下，改变其他的选择，只能有一个处于已选择状态
     */
    private void changeOtherSelect(int position) {
        // Clears every flag except position, keeping at most one row selected.
        for (int i = 0; i < select.length; i++) {
            if (i != position) {
                select[i] = false;
            }
        }
        notifyDataSetChanged();
    }
}
