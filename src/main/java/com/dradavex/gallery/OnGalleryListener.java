/*
 * Gallery callbacks; GalleryTool calls only refreshDbFinish.
 */
package com.dradavex.gallery;

public interface OnGalleryListener {

	public void refreshDbFinish();

	public void show(GalleryInfo imageInfo);

	public void changeSelect(boolean select, int count);

	public void deleteFinish();

}
