/*
 * A bean filled through setters: setDate parses epoch milliseconds, and compareTo orders instances
 * by that date.
 */
package com.norrolor.gallery;

import java.io.File;
import java.util.Date;

/**
 * One picture or clip of the gallery. Sorting puts the newest first.
 */
public class GalleryInfo implements Comparable<GalleryInfo> {

	public boolean isSelect;
	private String id;
	private String filePath;
	private String type;
	private String duration;
	private Date date;

	public void setId(String id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Date getDate() {
		return date;
	}

	/** @param millis time in ms, as MediaStore DATE_TAKEN gives it */
	public void setDate(String millis) {
		// A null or non-numeric string throws NumberFormatException.
		this.date = new Date(Long.parseLong(millis));
	}

	public boolean delete() {
		// Returns false when the file is missing or cannot be removed; the object itself is left
		// unchanged.
		return new File(filePath).delete();
	}

	@Override
	public int compareTo(GalleryInfo another) {
		// The arguments are swapped to reverse the order, so 2000 ms sorts ahead of 1000 ms. Both
		// dates must be set, or this throws.
		return another.date.compareTo(date);
	}

	@Override
	public String toString() {
		return "GalleryInfo{id=" + id + ", filePath=" + filePath + ", type=" + type + ", duration=" + duration + ", date=" + date + "}";
	}
}
