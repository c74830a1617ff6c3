/*
 * Binds one accessory row per T1Fitting item. The high nibble of the item's type picks an icon
 * family, its data state picks the binding, failure or unbinding variant of that icon, and its
 * state picks the status text and colour. The row then gets its low-battery animation, name,
 * position, arrow and background. The showArrow flag applies to every row and is changed through
 * showArrow(boolean), which rebinds the list.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;
import com.ralsanix.T1Fitting;

import java.util.List;

public class T1FittingItemAdapter extends CommonBaseAdapter<T1Fitting> {

	/**
	 * Applies to all rows at once; it starts true, so rows show the arrow until showArrow(false)
	 * is called.
	 */
	private boolean showArrow = true;

	public T1FittingItemAdapter(Context context, List<T1Fitting> datas, int resourceId) {
		super(context, datas, resourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items no row view is built and null is returned.
		if (getCount() == 0) {
			return null;
		}
		CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		T1Fitting item = datas.get(position);

		ImageView tyepImage = (ImageView) holder.getView(R.id.type);
		ImageView lowPowerImage = (ImageView) holder.getView(R.id.low_power);
		TextView nameText = (TextView) holder.getView(R.id.name);
		TextView stationText = (TextView) holder.getView(R.id.station);
		TextView positionText = (TextView) holder.getView(R.id.position);
		LinearLayout layout = (LinearLayout) holder.getView(R.id.all);

		// These four visibilities are reset on every call because later branches hide the station
		// or position text or show heat_layout, and a reused convertView would otherwise keep
		// those changes from the row it showed before.
		positionText.setVisibility(View.VISIBLE);
		stationText.setVisibility(View.VISIBLE);
		holder.getView(R.id.heat_layout).setVisibility(View.GONE);
		holder.getView(R.id.air_layout).setVisibility(View.GONE);
		// 配件类型
		byte deviceType = (byte) (item.getType() >> 4 & 0x0f);
		if (deviceType == 1 || deviceType == 2) {// 红外类
			// Each branch first sets the family's plain icon, and the dataState switch replaces it
			// only for states 1, 2, 4 and 5, so state 3 and any unlisted state keep the plain
			// icon.
			tyepImage.setImageResource(R.mipmap.t1_fitting_infrared);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_infrared_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_infrared_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_infrared_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_infrared_unbind_fail);
				break;
			}
			// Type 0x25 falls in the infrared family by its nibble (2), but this check replaces
			// the icon already chosen with the curtain set and runs its own dataState switch.
			if (item.getType() == 0x25) {// 窗帘
				tyepImage.setImageResource(R.mipmap.t1_fitting_curtain);
				switch (item.getDataState()) {
				case 1:// 配件新添加设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_curtain_binding);
					break;
				case 2:// 配件添加失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_curtain_bind_fail);
					break;
				case 3:// 配件添加成功
					break;
				case 4:// 配件删除设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_curtain_unbinding);
					break;
				case 5:// 配件删除失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_curtain_unbind_fail);
					break;
				}
			}
		} else if (deviceType == 3) {// 门磁
			tyepImage.setImageResource(R.mipmap.t1_fitting_magnetic);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_magnetic_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_magnetic_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_magnetic_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_magnetic_unbind_fail);
				break;
			}
		} else if (deviceType == 4) {// 可燃气
			tyepImage.setImageResource(R.mipmap.t1_fitting_gas);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
				break;
			}
		} else if (deviceType == 5) {// 烟感
			tyepImage.setImageResource(R.mipmap.t1_fitting_smoke);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_smoke_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_smoke_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_smoke_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_smoke_unbind_fail);
				break;
			}
		} else if (deviceType == 6) {// 紧急按钮
			tyepImage.setImageResource(R.mipmap.t1_fitting_gas);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
				break;
			}
		} else if (deviceType == 7) {// 浸水
			tyepImage.setImageResource(R.mipmap.t1_fitting_water);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_unbind_fail);
				break;
			}
		} else if (deviceType == 8) {// 煤气
			tyepImage.setImageResource(R.mipmap.t1_fitting_gas);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
				break;
			}
		} else if (deviceType == 9) {// 遥控
			tyepImage.setImageResource(R.mipmap.t1_fitting_remote);
			// Within family 9 the full type picks the icon set; a type matching no case keeps the
			// remote icon set just above, and here state 3 sets the plain icon explicitly.
			switch (item.getType()) {
			case 0x91:// 遥控
				switch (item.getDataState()) {
				case 1:// 新添加设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_binding);
					break;
				case 2:// 新添加失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_bind_fail);
					break;
				case 3:// 添加成功
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote);
					break;
				case 4:// 删除设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_unbinding);
					break;
				case 5:// 删除失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_unbind_fail);
					break;
				}
				break;
			case 0x95:// 警报器
				switch (item.getDataState()) {
				case 1:// 新添加设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_siren_bind);
					break;
				case 2:// 新添加失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_siren_bind_fail);
					break;
				case 3:// 添加成功
					tyepImage.setImageResource(R.mipmap.t1_fitting_siren);
					break;
				case 4:// 删除设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_siren_unbind);
					break;
				case 5:// 删除失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_siren_unbind_fail);
					break;
				}
				break;
			case 0x92:// 紧急按钮
				switch (item.getDataState()) {
				case 1:// 新添加设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_emergency_bind);
					break;
				case 2:// 新添加失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_emergency_bind_fail);
					break;
				case 3:// 添加成功
					tyepImage.setImageResource(R.mipmap.t1_fitting_emergency);
					break;
				case 4:// 删除设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_emergency_unbind);
					break;
				case 5:// 删除失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_emergency_unbind_fail);
					break;
				}
				break;
			case 0x93:// 遥控
				switch (item.getDataState()) {
				case 1:// 新添加设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_control_bind);
					break;
				case 2:// 新添加失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_control_bind_fail);
					break;
				case 3:// 添加成功
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_control);
					break;
				case 4:// 删除设置矩阵中
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_control_unbind);
					break;
				case 5:// 删除失败
					tyepImage.setImageResource(R.mipmap.t1_fitting_remote_control_unbind_fail);
					break;
				}
				break;
			}
			// Every family-9 accessory hides the station text, and the position text stays visible
			// only for 0x91 and 0x93, so for 0x92 or 0x95 both lines are hidden.
			stationText.setVisibility(View.GONE);
			if (item.getType() != 0x93 && item.getType() != 0x91) {
				positionText.setVisibility(View.GONE);
			}
		} else if (deviceType == 10) {// temp
			tyepImage.setImageResource(R.mipmap.t1_fitting_water);
			switch (item.getDataState()) {
			case 1:// 配件新添加设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_binding);
				break;
			case 2:// 配件添加失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_bind_fail);
				break;
			case 3:// 配件添加成功
				break;
			case 4:// 配件删除设置矩阵中
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_unbinding);
				break;
			case 5:// 配件删除失败
				tyepImage.setImageResource(R.mipmap.t1_fitting_water_unbind_fail);
				break;
			}
		}

		// The low_power image's drawable must be an AnimationDrawable or the cast throws
		// ClassCastException; the animation is started each time a low-voltage item is bound.
		if (item.isLowVoltage()) {
			lowPowerImage.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) lowPowerImage.getDrawable();
			animationDrawable.start();
		} else {
			lowPowerImage.setVisibility(View.GONE);
		}
		// States 1 and 2 share one case so that the 0xA3 check below runs for both; states outside
		// 1 to 5 set no status text.
		switch (item.getState()) {
		case 1:// 组网成功
		case 2:// 配件组网成功但未删除
			if (item.getState() == 1) {
				stationText.setText(R.string.t1_fitting_protect);
				stationText.setTextColor(context.getResources().getColor(R.color.protect));
			} else if (item.getState() == 2) {
				stationText.setText(R.string.t1_fitting_unprotect);
				stationText.setTextColor(context.getResources().getColor(R.color.main_disable));
			}
			// For type 0xA3 (family 10) in state 1 or 2, the status text gives way to heat_layout,
			// which was hidden at the top of this method; in states 3 to 5 the text stays and
			// heat_layout stays hidden.
			if (item.getType() == 0xA3) {
				stationText.setVisibility(View.GONE);
				holder.getView(R.id.heat_layout).setVisibility(View.VISIBLE);
			}
			break;
		case 3:// 被拆除
			stationText.setText(R.string.t1_fitting_tamper);
			stationText.setTextColor(context.getResources().getColor(R.color.warning));
			break;
		case 4:// 报警
			stationText.setText(R.string.t1_fitting_warning);
			stationText.setTextColor(context.getResources().getColor(R.color.warning));
			break;
		case 5:// 离线
			stationText.setText(R.string.t1_fitting_offline);
			stationText.setTextColor(context.getResources().getColor(R.color.warning));
			break;
		}
		String name = item.getName(context);
		nameText.setText(name);
		nameText.setSelected(true);
		String positionName = item.getPosition(context);
		positionText.setText(positionName);
		positionText.setSelected(true);
		// INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
		// when the arrow is turned off.
		if (showArrow) {
			holder.getView(R.id.arrow).setVisibility(View.VISIBLE);
		} else {
			holder.getView(R.id.arrow).setVisibility(View.INVISIBLE);
		}
		// Off-network items get a fixed opaque grey ARGB background; all other items are set back
		// to white, which also clears the grey from a reused view.
		if (item.isOffNet()) {
			layout.setBackgroundColor(0xFFD4D5D6);
		} else {
			layout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}
		return holder.getConvertView();
	}

	/**
	 * Changes the arrow flag for every row and calls notifyDataSetChanged so the list redraws its
	 * rows with the new visibility.
	 */
	public void showArrow(boolean show) {
		this.showArrow = show;
		this.notifyDataSetChanged();
	}

}
