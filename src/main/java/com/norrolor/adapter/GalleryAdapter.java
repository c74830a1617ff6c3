/*
 * Shows local photos and videos in rows of up to three GalleryInfo items, with a date header above
 * the first row of each day. Slot 0 of a row is always filled, while slots 1 and 2 show only when
 * their item falls on the same yyyy-MM-dd day as slot 0. In select mode a tap toggles the item's
 * isSelect flag and reports a count to the OnGalleryListener through checkSelect; otherwise a tap
 * asks the listener to show the item. doDelete deletes each selected item and then tells the
 * listener it has finished.
 */
package com.norrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.gallery.GalleryInfo;
import com.norrolor.gallery.LoadCacheImageTool;
import com.norrolor.gallery.OnGalleryListener;
import com.norrolor.myClass.CommonBaseAdapter;
import com.norrolor.myClass.CommonViewHolder;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class GalleryAdapter extends CommonBaseAdapter<List<GalleryInfo>> {

    private ImageLoader imageLoader;
    private OnGalleryListener listener;
    /**
     * False means a tap opens the item; true means a tap toggles its selection.
     */
    private boolean canSelect = false;
    /**
     * Day-level format used both for the header text and to decide whether items and rows share a
     * day.
     */
    private SimpleDateFormat format;
    private LoadCacheImageTool cacheImageTool;

    public GalleryAdapter(Context context, List<List<GalleryInfo>> datas, OnGalleryListener listener) {
        super(context, datas, R.layout.item_gallery);
        imageLoader = ImageLoaderFactory.create(context);
        this.listener = listener;
        format = new SimpleDateFormat("yyyy-MM-dd");
        cacheImageTool = new LoadCacheImageTool();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        // Slots 1 and 2 may have been hidden when this recycled row last showed a shorter or
        // mixed-day row, so both are made visible before being filled or hidden again.
        commonViewHolder.getView(R.id.image_1_layout).setVisibility(View.VISIBLE);
        commonViewHolder.getView(R.id.image_2_layout).setVisibility(View.VISIBLE);
        List<GalleryInfo> items = datas.get(position);
        // items.get(0) is read with no size check, so every row list must hold at least one item.
        String date = format.format(items.get(0).getDate());
        GalleryInfo item = items.get(0);
        CubeImageView albumImage_0 = (CubeImageView) commonViewHolder.getView(R.id.image_0);
        albumImage_0.loadImage(imageLoader, "file://" + item.getFilePath());
        final ImageView selectImage_0 = (ImageView) commonViewHolder.getView(R.id.image_0_select);
        selectImage_0.setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);

        // Items whose type string contains "image" hide the video marker; any other type shows it.
        if (item.getType().contains("image")) {
            commonViewHolder.getView(R.id.image_0_video).setVisibility(View.GONE);
        } else {
            commonViewHolder.getView(R.id.image_0_video).setVisibility(View.VISIBLE);
        }
        commonViewHolder.getView(R.id.image_0_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSelect) {
					// The tick is shown or hidden from the old flag value and then the flag flips,
					// so the screen matches without redrawing the list.
					if (item.isSelect) {
						selectImage_0.setVisibility(View.INVISIBLE);
					}else {
						selectImage_0.setVisibility(View.VISIBLE);
					}
                    item.isSelect = !item.isSelect;
                    checkSelect();
                } else {
                    listener.show(item);
                }
            }
        });
        // The second slot needs at least two items and the same formatted day as slot 0; otherwise
        // its layout is set INVISIBLE, which keeps its space in the row.
        if (items.size() >= 2){
            final GalleryInfo item1 = items.get(1);
            if (format.format(item1.getDate()).equals(date)) {
                CubeImageView albumImage_1 = (CubeImageView) commonViewHolder.getView(R.id.image_1);
                albumImage_1.loadImage(imageLoader, "file://" + item1.getFilePath());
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
							if (item1.isSelect) {
								selectImage_1.setVisibility(View.INVISIBLE);
							}else {
								selectImage_1.setVisibility(View.VISIBLE);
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
        }else {
            commonViewHolder.getView(R.id.image_1_layout).setVisibility(View.INVISIBLE);
        }
        // The third slot is checked only when the list has exactly three items.
        if (items.size() == 3){
            final GalleryInfo item2 = items.get(2);
            if (format.format(item2.getDate()).equals(date)) {
                CubeImageView albumImage_2 = (CubeImageView) commonViewHolder.getView(R.id.image_2);
                albumImage_2.loadImage(imageLoader, "file://" + item2.getFilePath());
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
							if (item2.isSelect) {
								selectImage_2.setVisibility(View.INVISIBLE);
							}else {
								selectImage_2.setVisibility(View.VISIBLE);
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
        }else {
            commonViewHolder.getView(R.id.image_2_layout).setVisibility(View.INVISIBLE);
        }

        TextView dateText = (TextView) commonViewHolder.getView(R.id.date);
        dateText.setVisibility(View.VISIBLE);
        // The header is hidden when the previous row's first item has the same formatted day, so
        // only the first row of a day shows it; row 0 always shows it.
        if (position > 0) {
        	
            if (format.format(datas.get(position - 1).get(0).getDate()).equals(date)) {
                dateText.setVisibility(View.GONE);
            }
        }
        
        // Date.getDay returns 0 for Sunday through 6 for Saturday and that value indexes the days
        // string array, so the array needs seven entries in that order.
        String day = context.getResources().getStringArray(R.array.days)[datas.get(position).get(0).getDate().getDay()];
        date += "  " + day;
        dateText.setText(date);
        return commonViewHolder.getConvertView();
    }

    /**
     * Leaving select mode clears every item's isSelect flag, but no redraw is asked for here, so
     * ticks already on screen stay until the list is next drawn.
     */
    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
        if (!canSelect) {
            for (List<GalleryInfo> info : datas) {
                for (GalleryInfo galleryInfo : info) {
                    galleryInfo.isSelect = false;
                }
            }
        }
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    /**
     * Calls delete on each selected item; the items stay in datas and this method does not redraw.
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
     * count ends as 0 or 1: the inner loop breaks at the first selected item and the outer loop
     * stops once count is non-zero. With two items selected in different rows, the first one found
     * ends the search and 1 is reported.
     */
    private void checkSelect() {
        int count = 0;
        for (List<GalleryInfo> i : datas) {
            for (GalleryInfo galleryInfo : i) {
                if (galleryInfo.isSelect) {
                    count ++;
                    break;
                }
            }
            if (count != 0) {
                break;
            }
        }
        listener.changeSelect(true, count);
    }

    private void loadCubeImage(CubeImageView view, GalleryInfo info) {
        String filePath = info.getFilePath();
        if (info.getType().equals("image")) {
            view.loadImage(imageLoader, filePath);
        } else {
            File file = new File(filePath + ".thumb");
            if (file.exists()) {
                view.loadImage(imageLoader,file.getAbsolutePath());
            } else {
                view.setImageBitmap(cacheImageTool.getCubeVideoThumb(filePath));
            }
        }
    }
}
