/*
 * Gallery adapter where each row is a List<GalleryInfo> of up to three items, shown in three slots
 * under a date header. Slot 0 is always filled. Slots 1 and 2 show only when the item exists and
 * formats to the same yyyy-MM-dd day as item 0; otherwise they are hidden. Tapping a slot either
 * toggles the item's isSelect flag (in the mode set by setCanSelect) or asks the OnGalleryListener
 * to show it. Selection changes are reported through checkSelect, and doDelete deletes every
 * selected item and then notifies the listener.
 */
package com.dradavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.gallery.GalleryInfo;
import com.dradavex.gallery.OnGalleryListener;
import com.dradavex.myClass.CommonBaseAdapter;
import com.dradavex.myClass.CommonViewHolder;
import com.dradavex.myClass.URLImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class GalleryAdapter extends CommonBaseAdapter<List<GalleryInfo>> {
    private OnGalleryListener listener;
    private SimpleDateFormat format;
    /**
     * Read when a click happens, so switching modes changes how existing rows respond without
     * rebinding them.
     */
    private boolean canSelect = false;

    public GalleryAdapter(Context context, List<List<GalleryInfo>> datas, OnGalleryListener listener) {
        super(context, datas, R.layout.item_gallery);
        this.listener = listener;
        // Used both to print the header and to compare days, with the default locale and time
        // zone.
        format = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);

        // Slots 1 and 2 are made visible again first, because a recycled view may still have them
        // hidden from an earlier row.
        commonViewHolder.getView(R.id.image_1_layout).setVisibility(View.VISIBLE);
        commonViewHolder.getView(R.id.image_2_layout).setVisibility(View.VISIBLE);

        // Each row must hold at least one item, since item 0 is read unconditionally.
        List<GalleryInfo> list = datas.get(position);
        String date = format.format(list.get(0).getDate());
        final GalleryInfo item0 = list.get(0);

        URLImageView albumImage_0 = (URLImageView) commonViewHolder.getView(R.id.image_0);
        albumImage_0.loadLocalAlbumPic(item0.getFilePath(), item0.getType());

        final ImageView selectImage_0 = (ImageView) commonViewHolder.getView(R.id.image_0_select);
        // The marker is set from the item's flag so a recycled view does not keep another item's
        // marker.
        selectImage_0.setVisibility(item0.isSelect ? View.VISIBLE : View.INVISIBLE);

        // Any type containing "image" hides the video badge; any other type, such as "video/mp4",
        // shows it.
        if (item0.getType().contains("image")) {
            commonViewHolder.getView(R.id.image_0_video).setVisibility(View.GONE);
        } else {
            commonViewHolder.getView(R.id.image_0_video).setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind so it captures this row's item and marker.
        commonViewHolder.getView(R.id.image_0_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the marker and the flag flip together, and the listener is then
                // told about the change.
                if (canSelect) {
                    if (!item0.isSelect) {
                        selectImage_0.setVisibility(View.VISIBLE);
                    } else {
                        selectImage_0.setVisibility(View.INVISIBLE);
                    }
                    item0.isSelect = !item0.isSelect;
                    checkSelect();
                } else {
                    listener.show(item0);
                }
            }
        });

        // A row with two same-day items fills slot 1; if item 1 falls on another day, slot 1 is
        // hidden instead.
        if (list.size() >= 2) {
            final GalleryInfo item1 = list.get(1);
            if (format.format(item1.getDate()).equals(date)) {
                URLImageView albumImage_1 = (URLImageView) commonViewHolder.getView(R.id.image_1);
                albumImage_1.loadLocalAlbumPic(item1.getFilePath(), item1.getType());

                final ImageView selectImage_1 = (ImageView) commonViewHolder.getView(R.id.image_1_select);

                selectImage_1.setVisibility(item1.isSelect ? View.VISIBLE : View.INVISIBLE);

                if (canSelect && item1.isSelect) {
                    selectImage_1.setVisibility(View.VISIBLE);
                }

                if (item1.getType().contains("image")) {
                    commonViewHolder.getView(R.id.image_1_video).setVisibility(View.GONE);
                } else {
                    commonViewHolder.getView(R.id.image_1_video).setVisibility(View.VISIBLE);
                }


                commonViewHolder.getView(R.id.image_1_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canSelect) {
                            if (!item1.isSelect) {
                                selectImage_1.setVisibility(View.VISIBLE);
                            } else {
                                selectImage_1.setVisibility(View.INVISIBLE);
                            }
                            item1.isSelect = !item1.isSelect;
                            checkSelect();
                        } else {
                            listener.show(item1);
                        }
                    }
                });
            } else {
                commonViewHolder.getView(R.id.image_1_layout).setVisibility(View.INVISIBLE);
            }
        } else {
            commonViewHolder.getView(R.id.image_1_layout).setVisibility(View.INVISIBLE);
        }

        // Slot 2 is filled only when the row has exactly three items and item 2 is on item 0's
        // day.
        if (list.size() == 3) {
            final GalleryInfo item2 = list.get(2);
            if (format.format(item2.getDate()).equals(date)) {
                URLImageView albumImage_2 = (URLImageView) commonViewHolder.getView(R.id.image_2);
                albumImage_2.loadLocalAlbumPic(item2.getFilePath(), item2.getType());

                final ImageView selectImage_2 = (ImageView) commonViewHolder.getView(R.id.image_2_select);
                selectImage_2.setVisibility(item2.isSelect ? View.VISIBLE : View.INVISIBLE);

                if (item2.getType().contains("image")) {
                    commonViewHolder.getView(R.id.image_2_video).setVisibility(View.GONE);
                } else {
                    commonViewHolder.getView(R.id.image_2_video).setVisibility(View.VISIBLE);
                }

                commonViewHolder.getView(R.id.image_2_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canSelect) {
                            if (!item2.isSelect) {
                                selectImage_2.setVisibility(View.VISIBLE);
                            } else {
                                selectImage_2.setVisibility(View.INVISIBLE);
                            }
                            item2.isSelect = !item2.isSelect;
                            checkSelect();
                        } else {
                            listener.show(item2);
                        }
                    }
                });
            } else {
                commonViewHolder.getView(R.id.image_2_layout).setVisibility(View.INVISIBLE);
            }
        } else {
            commonViewHolder.getView(R.id.image_2_layout).setVisibility(View.INVISIBLE);
        }

        TextView dateText = (TextView) commonViewHolder.getView(R.id.date);
        dateText.setVisibility(View.VISIBLE);
        // The header is hidden when the previous row starts on the same day, so one day's rows
        // share a single header.
        if (position > 0) {
            List<GalleryInfo> preList = datas.get(position - 1);
            if (format.format(preList.get(0).getDate()).equals(date)) {
                dateText.setVisibility(View.GONE);
            }
        }

        // Date.getDay gives 0 for Sunday through 6 for Saturday, so R.array.days needs at least
        // seven entries in that order.
        String day = context.getResources().getStringArray(R.array.days)[datas.get(position).get(0).getDate().getDay()];
        date += "  " + day;
        dateText.setText(date);
        return commonViewHolder.getConvertView();
    }

    /**
     * Leaving select mode clears every flag, but markers already drawn stay until their rows are
     * bound again.
     */
    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
        if (!canSelect) {
            for (List<GalleryInfo> i : datas) {
                for (GalleryInfo galleryInfo : i) {
                    galleryInfo.isSelect = false;
                }
            }
        }
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    /**
     * Deletes each selected item across all rows, then calls deleteFinish once; the adapter's
     * lists are not changed here.
     */
    public void doDelete() {
        for (List<GalleryInfo> i : datas) {
            for (GalleryInfo galleryInfo : i) {
                if (galleryInfo.isSelect) {
                    galleryInfo.delete();
                }
            }
        }
        listener.deleteFinish();
    }

    /**
     * The search stops at the first selected item, so count is only 0 or 1. It tells the listener
     * whether anything is selected, not how many; three selected items still report 1.
     */
    private void checkSelect() {
        int count = 0;
        for (List<GalleryInfo> i : datas) {
            for (GalleryInfo galleryInfo : i) {
                if (galleryInfo.isSelect) {
                    count++;
                    break;
                }
            }
            if (count != 0) {
                break;
            }
        }
        listener.changeSelect(true, count);
    }


}
