package com.norrolor.peephole.brivaro;

/**
 * BrivaroMainActivity implements this to fetch the next page of visitor records.
 */
public interface OnLoadNextPageListener {
	public void onLoadNextPage();
}
