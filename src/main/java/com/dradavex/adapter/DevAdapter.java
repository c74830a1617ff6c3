/*
 * Adapter that shows each SingleDevice as an icon and its name. The icon depends on three things:
 * the device's type code, its online state, and whether it is virtual. Virtual entries use the
 * "_share" variant of each icon. update swaps in a new list reference and refreshes the view.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.data.SingleDevice;

import java.util.List;

public class DevAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list by reference; it must be non-null, since getCount calls size on it.
     */
    private List<SingleDevice> devInfos;

    public DevAdapter(Context context, List<SingleDevice> infos) {
        this.devInfos = infos;
        this.context = context;
    }

    /**
     * Replaces the list reference itself; later changes to the caller's list show up on the next
     * refresh.
     */
    public void update(List<SingleDevice> infos) {
        this.devInfos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the SingleDevice; callers need their own list to
        // reach the device.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A holder is created on every call, but a recycled view replaces it with the one stored
        // in its tag.
        InfoHolder holder = new InfoHolder();
        if (view == null) {
            // Inflates with a null parent, so the parent does not apply layout params to the row's
            // root.
            view = LayoutInflater.from(context).inflate(R.layout.device, null);
            holder.iv = (ImageView) view.findViewById(R.id.device_img);
            holder.tv = (TextView) view.findViewById(R.id.device_tip);
            view.setTag(holder);
        } else {
            holder = (InfoHolder) view.getTag();
        }

        // Stays 0 when the type matches none of the cases below.
        int resourceId = 0;
        int type = devInfos.get(position).getType();
        SingleDevice s = devInfos.get(position);
        // Non-virtual entries use the plain icon set; virtual ones use the matching "_share" set.
        if (!s.getIsVirtual()) {
            switch (type) {
                // Type -1 gets the add icon whatever its online state, in both branches.
                case -1:
                    resourceId = R.mipmap.index_add;
                    break;
                // Types 1 and 2 share icons; for example, an offline type 2 device gets
                // index_device_t1_offline.
                case 1:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.index_device;
                    } else {
                        resourceId = R.mipmap.index_device_t1_offline;
                    }
                    break;
                case 2:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.index_device;
                    } else {
                        resourceId = R.mipmap.index_device_t1_offline;
                    }
                    break;
                case 3:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.index_device_f1;
                    } else {
                        resourceId = R.mipmap.index_device_f1_offline;
                    }
                    break;
                // Types 1001 and 1002 use the ipc_ptz and ipc icons, each with an offline variant.
                case 1001:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.ipc_ptz;
                    } else {
                        resourceId = R.mipmap.ipc_ptz_offline;
                    }
                    break;
                case 1002:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.ipc;
                    } else {
                        resourceId = R.mipmap.ipc_offline;
                    }
                    break;

            }
        } else {
            switch (type) {
                case -1:
                    resourceId = R.mipmap.index_add;
                    break;
                case 1:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.index_device_share;
                    } else {
                        resourceId = R.mipmap.index_device_t1_offline_share;
                    }
                    break;
                case 2:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.index_device_share;
                    } else {
                        resourceId = R.mipmap.index_device_t1_offline_share;
                    }
                    break;
                case 3:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.index_device_f1_share;
                    } else {
                        resourceId = R.mipmap.index_device_f1_offline_share;
                    }
                    break;
                case 1001:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.ipc_ptz_share;
                    } else {
                        resourceId = R.mipmap.ipc_ptz_offline_share;
                    }
                    break;
                case 1002:
                    if (s.getIsOnline()) {
                        resourceId = R.mipmap.ipc_share;
                    } else {
                        resourceId = R.mipmap.ipc_offline_share;
                    }
                    break;
            }
        }

        holder.iv.setImageResource(resourceId);
        holder.tv.setText(s.getName());
        return view;
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    private class InfoHolder {
        private ImageView iv;
        private TextView tv;
    }
}
