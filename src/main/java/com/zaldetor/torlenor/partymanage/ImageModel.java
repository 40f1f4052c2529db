/*
 * Pairs an image path with a SELECTED or DEFAULT type; both fields stay null until their setters
 * are called.
 */
package com.zaldetor.torlenor.partymanage;

public class ImageModel {
	private String mImagePath;
	private Imagetype mImageType;
	
	public static enum Imagetype {
		SELECTED, DEFAULT;
	}
	
	public void setImagePath(String path) {
		this.mImagePath = path;
	}
	
	public String getImagePath() {
		return mImagePath;
	}
	
	public void setImageType(Imagetype type) {
		this.mImageType = type;
	}
	
	public Imagetype getImageType() {
		return mImageType;
	}
}
