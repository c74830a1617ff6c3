/*
 * Gallery callbacks; GalleryTool calls only refreshDbFinish, when its media rescan ends.
 */
package com.norrolor.gallery;

public interface OnGalleryListener {

	void refreshDbFinish();

	void show(GalleryInfo info);

	void changeSelect(boolean change, int index);

	void deleteFinish();
}
