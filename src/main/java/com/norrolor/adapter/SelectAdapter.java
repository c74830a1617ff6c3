/*
 * Lists string choices with an optional picture and a check mark, in single- or multi-select mode.
 * The selection lives in the boolean array the caller passes in, and clicks write to it directly,
 * so the caller reads the result from that same array.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;

import java.util.List;

public class SelectAdapter extends CommonBaseAdapter<String> {
    private boolean singleSelect = true;//为true的话则表示只能选择一个，为false表示可以选择多个
    private boolean[] select;
    private List<Integer> picRes;

    /**
     * datas[0] is the list of labels, and an optional non-null datas[1] holds drawable ids, one
     * per label. select needs at least one entry per label.
     */
    public SelectAdapter(Context context, boolean singleSelect, boolean[] select, List... datas) {
        super(context, datas[0], R.layout.item_select);
        this.singleSelect = singleSelect;
        this.select = select;
        if (datas.length > 1 && datas[1]!=null)
            picRes = datas[1];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        final ImageView pic = (ImageView) commonViewHolder.getView(R.id.pic);
        final TextView name = (TextView) commonViewHolder.getView(R.id.name);
        final ImageView checkPic = (ImageView) commonViewHolder.getView(R.id.check);
        name.setText(datas.get(position));
        checkPic.setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
        // Hidden by default and shown only when picture ids were given.
        pic.setVisibility(View.GONE);
        if (picRes != null) {
            pic.setImageResource(picRes.get(position));
            pic.setVisibility(View.VISIBLE);
        }
        commonViewHolder.getView(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single mode a tap always selects, even an already selected row, and clears
                // the rest; in multi mode it flips just this row.
                if (singleSelect){
                    select[position] = true;
                    changeOtherSelect(position);
                }else{
                   select[position] = !select[position];
                }
                // Updates this row at once; in single mode changeOtherSelect has also asked for a
                // full redraw.
                checkPic.setVisibility(select[position]?View.VISIBLE:View.INVISIBLE);
            }
        });
        return commonViewHolder.getConvertView();
    }


    /**
     * Clears every entry except position, then redraws so other rows drop their check marks.
     */
    private void changeOtherSelect(int position){
        for (int i = 0;i<select.length;i++){
            if ( i!= position)
                select[i] = false;
        }
        notifyDataSetChanged();
    }
}
