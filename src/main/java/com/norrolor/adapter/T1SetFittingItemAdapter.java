/*
 * Builds rows that let the user turn each accessory on or off for one arming mode, fixed at
 * construction. Only the infrared and door-contact families get a live SwitchView; the switch
 * starts from the item's flag for that mode and reports changes through OnChangeArmListener with
 * the part id, the mode and the new state.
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
import com.ralsanix.SwitchView;
import com.ralsanix.T1Fitting;

import java.util.List;

public class T1SetFittingItemAdapter extends CommonBaseAdapter<T1Fitting> {
	/**
	 * Called from a row's switch with the item's device part id, this adapter's mode, and true for
	 * on or false for off.
	 */
	public interface OnChangeArmListener {
		public void change(String devicePartId, int mode, boolean isOn);
	}

	/**
	 * 0, 1 or 2 chooses which defend flag the switches show; any other value leaves the switch
	 * state unset.
	 */
	private int mode = 0;
	private OnChangeArmListener listener;

	public T1SetFittingItemAdapter(Context context, List<T1Fitting> datas, int mode, OnChangeArmListener listener) {
		super(context, datas, R.layout.item_t1_fitting_set);
		this.mode = mode;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final T1Fitting item = datas.get(position);

		if (getCount() == 0) {
			return null;
		}

		CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		TextView nameText = (TextView) holder.getView(R.id.t1_fitting_name);
		TextView positionText = (TextView) holder.getView(R.id.t1_fitting_position);
		SwitchView switchView = (SwitchView) holder.getView(R.id.t1_fitting_set);
		ImageView switchViewDisableView = (ImageView) holder.getView(R.id.t1_fitting_set_disable);
		String name = item.getName(context);
		nameText.setText(name);
		nameText.setSelected(true);
		String positionName = item.getPosition(context);
		positionText.setText(positionName);
		positionText.setSelected(true);

		boolean canShow = false;

		// Same nibble rule as the accessory list: 0x25 gives 2 and 0x31 gives 3, so both get a
		// switch, while 0x41 gives 4 and shows the disabled image instead.
		byte deviceType = (byte) (item.getType() >> 4 & 0x0f);
		if (deviceType == 1 || deviceType == 2) {// 红外类
			canShow = true;
		} else if (deviceType == 3) {// 门磁
			canShow = true;
		}

		if (canShow) {
			switchViewDisableView.setVisibility(View.GONE);
			switchView.setVisibility(View.VISIBLE);

			// 配件设防状态MASK
			if (mode == 0) {// 离家设防
				switchView.toggleSwitch(item.isMasterAwayDefend());
			} else if (mode == 1) {// 在家设防
				switchView.toggleSwitch(item.isMasterHomeDefend());
			} else if (mode == 2) {// 撤防
				switchView.toggleSwitch(item.isMasterUnDefend());
			}
			// A new listener is attached on every bind and captures this row's item, so a reused
			// view reports changes for the item it shows now.
			switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

				@Override
				public void toggleToOn(SwitchView view) {
					listener.change(item.getDevicePartId(), mode, true);
				}

				@Override
				public void toggleToOff(SwitchView view) {
					listener.change(item.getDevicePartId(), mode, false);
				}
			});
		} else {
			switchViewDisableView.setVisibility(View.VISIBLE);
			switchView.setVisibility(View.GONE);
		}

		return holder.getConvertView();
	}
}
