/*
 * A post in a party hall: the fields of a Comment plus a list of images, read from the same JSON
 * object, which adds an images array of path strings.
 */
package com.zaldetor.torlenor.main.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldetor.torlenor.partymanage.ImageModel;

public class PartyHallBlog extends Comment {
	private List<ImageModel> mImageList = new ArrayList<ImageModel>();

	public static PartyHallBlog create(JSONObject blog) {
		// Comment.read fills the shared fields; each array entry becomes an ImageModel of type
		// DEFAULT, and a missing images array leaves the list empty.
		PartyHallBlog res = read(new PartyHallBlog(), blog);
		JSONArray images = blog.optJSONArray("images");
		if (images != null) {
			for (int i = 0, length = images.length(); i < length; i++) {
				ImageModel image = new ImageModel();
				image.setImagePath(images.optString(i));
				image.setImageType(ImageModel.Imagetype.DEFAULT);
				res.mImageList.add(image);
			}
		}
		return res;
	}

	public ArrayList<String> getImagePathList() {
		ArrayList<String> res = new ArrayList<String>();
		for (ImageModel image : mImageList) {
			res.add(image.getImagePath());
		}
		return res;
	}

	public List<ImageModel> getImageList() {
		return mImageList;
	}
}
