/*
 * An event that carries an image path and whether that image is selected; create() sets both
 * fields once, and the getters only read them.
 */
package com.zaldetor.torlenor.partymanage;

public class OnImageSelectedEvent {

	private String mImagePath;
	private boolean mIsSelected;

	private OnImageSelectedEvent() {

	}

	public static OnImageSelectedEvent create(String imagePath, boolean isSelected) {
		OnImageSelectedEvent res = new OnImageSelectedEvent();
		res.mImagePath = imagePath;
		res.mIsSelected = isSelected;
		return res;
	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return mImagePath;
	}

	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return mIsSelected;
	}
}
