/*
 * Binds each fitting to a list row. The row shows an icon for the fitting's category and binding
 * state, a low-battery animation, a coloured protection-state label, its name and position, an
 * optional arrow, and a background that marks it off the network. The category is the high nibble
 * of the fitting type; in category 9 the full type picks among several icon sets. Views come from
 * CommonViewHolder and are reused, so the views one category hides are made visible again at the
 * start of every bind. showArrow changes a flag that every bind reads, then refreshes the list.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.ralsanix.T1Fitting;

import java.util.List;

public class T1FittingItemAdapter extends CommonBaseAdapter<T1Fitting> {
	/**
	 * Every bind reads this flag. Change it only through showArrow so the rows are redrawn.
	 */
	private boolean showArrow = true;

	/**
	 * resourceId is the row layout and must contain every id looked up in getView.
	 */
	public T1FittingItemAdapter(Context context, List<T1Fitting> datas,
			int resourceId) {
		super(context, datas, resourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() == 0) {
			return null;
		}
		CommonViewHolder holder=CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		T1Fitting item = datas.get(position);
		ImageView type = holder.getView(R.id.type);
		ImageView lowPower=holder.getView(R.id.low_power);
		TextView name = holder.getView(R.id.name);
		TextView state = holder.getView(R.id.station);
		TextView position_textT = holder.getView(R.id.position);
		LinearLayout all = holder.getView(R.id.all);
		// Category 9 hides these two views further down, so they are made visible again here
		// before a reused row is rebound.
		position_textT.setVisibility(View.VISIBLE);
		state.setVisibility(View.VISIBLE);

		// high nibble of the fitting type identifies the fitting category
		byte typeByte = (byte) ((item.getType() >> 4 )&0xF);
		// For example, type 0x31 gives typeByte 3. Each category first sets its base icon, then
		// data states 1, 2, 4 and 5 swap in the icon for that state. Any other data state, such as
		// 3, keeps the base icon. Categories 1 and 2 share the infrared icons, 4, 6 and 8 share
		// the gas icons, and 7 and 0xA share the water icons.
		if (typeByte == 0x1 || typeByte == 0x2) {
			type.setImageResource(R.mipmap.t1_fitting_infrared);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_infrared_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_infrared_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_infrared_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_infrared_unbind_fail);
				break;
			}
		} else if (typeByte == 0x3) {
			type.setImageResource(R.mipmap.t1_fitting_magnetic);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_magnetic_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_magnetic_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_magnetic_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_magnetic_unbind_fail);
				break;
			}
		} else if (typeByte == 0x4) {
			type.setImageResource(R.mipmap.t1_fitting_gas);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_gas_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
				break;
			}
		} else if (typeByte == 0x5) {
			type.setImageResource(R.mipmap.t1_fitting_smoke);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_smoke_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_smoke_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_smoke_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_smoke_unbind_fail);
				break;
			}
		} else if (typeByte == 0x6) {
			type.setImageResource(R.mipmap.t1_fitting_gas);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_gas_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
				break;
			}
		} else if (typeByte == 0x7) {
			type.setImageResource(R.mipmap.t1_fitting_water);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_water_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_water_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_water_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_water_unbind_fail);
				break;
			}
		}else if (typeByte == 0x8) {
			type.setImageResource(R.mipmap.t1_fitting_gas);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_gas_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
				break;
			}
		}else if (typeByte == 0x9) {
			type.setImageResource(R.mipmap.t1_fitting_remote);//遥控器
			// Category 9 is split by the full type. Types 0x91, 0x92, 0x93 and 0x95 each have
			// their own icon set, including a state-3 icon. Any other 0x9x type keeps the base
			// remote icon set just above.
			switch (item.getType()) {
			case 0x91://遥控器
				switch (item.getDataState()) {
					case 1:
						type.setImageResource(R.mipmap.t1_fitting_remote_binding);
						break;
					case 2:
						type.setImageResource(R.mipmap.t1_fitting_remote_bind_fail);
						break;
					case 4:
						type.setImageResource(R.mipmap.t1_fitting_remote_unbinding);
						break;
					case 5:
						type.setImageResource(R.mipmap.t1_fitting_remote_unbind_fail);
						break;
					case 3:
						type.setImageResource(R.mipmap.t1_fitting_remote);
						break;
				}
				break;

			case 0x92:
				switch (item.getDataState()) {//紧急按钮
				case 1:
					type.setImageResource(R.mipmap.t1_fitting_emergency_bind);
					break;
				case 2:
					type.setImageResource(R.mipmap.t1_fitting_emergency_bind_fail);
					break;
				case 3:
					type.setImageResource(R.mipmap.t1_fitting_emergency);
					break;
				case 4:
					type.setImageResource(R.mipmap.t1_fitting_emergency_unbind);
					break;
				case 5:
					type.setImageResource(R.mipmap.t1_fitting_emergency_unbind_fail);
					break;
				}
				break;
			case 0x93:
				switch (item.getDataState()) {//遥控器
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_remote_control_bind);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_remote_control_bind_fail);
				break;
			case 3:
				type.setImageResource(R.mipmap.t1_fitting_remote_control);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_remote_control_unbind);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_remote_control_unbind_fail);
				break;
				}
				break;
			case 0x95:
				switch (item.getDataState()) {//警笛
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_siren_bind);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_siren_bind_fail);
				break;
			case 3:
				type.setImageResource(R.mipmap.t1_fitting_siren);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_siren_unbind);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_siren_unbind_fail);
				break;
				}
				break;
			}
			
			// Category 9 rows never show the protection state, and they show the position only for
			// types 0x91 and 0x93.
			state.setVisibility(View.GONE);
			if (item.getType() != 0x93 && item.getType() != 0x91) {
				position_textT.setVisibility(View.GONE);
			}
		}else if (typeByte == 0xA) {
			type.setImageResource(R.mipmap.t1_fitting_water);
			switch (item.getDataState()) {
			case 1:
				type.setImageResource(R.mipmap.t1_fitting_water_binding);
				break;
			case 2:
				type.setImageResource(R.mipmap.t1_fitting_water_bind_fail);
				break;
			case 4:
				type.setImageResource(R.mipmap.t1_fitting_water_unbinding);
				break;
			case 5:
				type.setImageResource(R.mipmap.t1_fitting_water_unbind_fail);
				break;
			}
		}
		
		if (item.isLowVoltage()) {
			lowPower.setVisibility(View.VISIBLE);
			// The cast requires the low_power view's drawable to be an AnimationDrawable. The
			// animation is started on every bind where the fitting reports low voltage, and the
			// view is simply hidden otherwise.
			AnimationDrawable animationDrawable = (AnimationDrawable) lowPower.getDrawable();
			animationDrawable.start();
		}else {
			lowPower.setVisibility(View.GONE);
		}
		
		// States 1 to 5 each pick a label and a colour, and states 3, 4 and 5 share the warning
		// colour. For category 9 rows the label is still set but stays hidden.
		switch (item.getState()) {
		case 1:
			state.setText(R.string.t1_fitting_protect);
			state.setTextColor(context.getResources().getColor(
					R.color.protect));
			break;
		case 2:
			state.setText(R.string.t1_fitting_unprotect);
			state.setTextColor(context.getResources().getColor(
					R.color.main_disable));
			break;
		case 4:
			state.setText(R.string.t1_fitting_warning);
			state.setTextColor(context.getResources().getColor(
					R.color.warning));
			break;
		case 3:
			state.setText(R.string.t1_fitting_tamper);
			state.setTextColor(context.getResources().getColor(
					R.color.warning));
			break;
		case 5:
			state.setText(R.string.t1_fitting_offline);
			state.setTextColor(context.getResources().getColor(
					R.color.warning));
			break;
		}
		String nameText = item.getName(context);
		name.setText(nameText);
		// Both texts are marked selected, which a TextView needs before a marquee ellipsize will
		// scroll.
		name.setSelected(true);
		String positionText = item.getPosition(context);
		position_textT.setText(positionText);
		position_textT.setSelected(true);

		// INVISIBLE rather than GONE keeps the arrow's space, so the rest of the row keeps the
		// same width whether arrows show or not.
		if (showArrow) {
			holder.getView(R.id.arrow).setVisibility(View.VISIBLE);
		} else {
			holder.getView(R.id.arrow).setVisibility(View.INVISIBLE);
		}
		
		// Off-network fittings get a fixed opaque ARGB background. The else branch restores white
		// so a reused row does not keep it.
		if (item.isOffNet()) {
			all.setBackgroundColor(0xffd4d5d6);
		}else {
			all.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}

		return holder.getConvertView();
	}

	/**
	 * Changes the flag for all rows and calls notifyDataSetChanged so the visible rows are rebound
	 * with the new arrow visibility.
	 */
	public void showArrow(boolean b) {
		showArrow = b;
		notifyDataSetChanged();
	}
}
