/*
 * Lists fittings found by automatic matching, one row each with name and bar code. A row whose
 * state is 0 shows a checkbox tied to the fitting's offNet flag. Any other state hides the
 * checkbox and shows a result label instead. State 1 shows a plain success label; other states
 * show an underlined failure label whose tap shows the fitting's description through Tt.show.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.norrolor.widget.SysApp;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.List;

public class T1FittingAutoMatchItemAdapter extends CommonBaseAdapter<T1Fitting> {

    public T1FittingAutoMatchItemAdapter(Context context, List<T1Fitting> datas) {
        super(context, datas, R.layout.item_fitting_auto_match);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (getCount() == 0) {
            return null;
        }

        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);

        final T1Fitting item = datas.get(position);

        TextView nameText = holder.getView(R.id.name);
        TextView macText = holder.getView(R.id.mac);
        CheckBox checkBox = holder.getView(R.id.check);
        final TextView resultText = holder.getView(R.id.result);

        nameText.setText(item.getName(context));
        macText.setText(item.getBarCode());

        // The old listener is removed before setChecked, so restoring a recycled checkbox does not
        // fire the previous row's listener and overwrite that fitting's offNet flag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isOffNet());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // position is captured per binding, so a toggle writes to this row's fitting, read
                // from datas at the time of the click.
                datas.get(position).setOffNet(isChecked);

            }
        });

        resultText.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);

        if (item.getState() != 0) {
            resultText.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);

            if (item.getState() == 1) {//成功
                resultText.setText(R.string.add_success_text);
                resultText.setTextColor(context.getResources().getColor(android.R.color.black));
                // setFlags replaces the whole flag set, which clears the underline a recycled
                // failure row may carry.
                resultText.getPaint().setFlags(Paint.FILTER_BITMAP_FLAG);
                resultText.setOnClickListener(null);
            } else {//失败
                resultText.setText(R.string.add_fail_text);
                resultText.setTextColor(context.getResources().getColor(R.color.main_color));
                resultText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                resultText.setOnClickListener(new OnClickNoDoubleListener() {
                    @Override
                    public void onNoDoubleClick(View v) {

                        Tt.show(SysApp.context, item.getDescription());

                    }
                });
            }
        }

        return holder.getConvertView();
    }
}
