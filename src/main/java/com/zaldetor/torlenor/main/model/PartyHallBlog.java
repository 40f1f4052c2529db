package com.zaldetor.torlenor.main.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldetor.torlenor.partymanage.ImageModel;

public class PartyHallBlog {
	private long id;
	private User user;
	private String content;
	private long createDatetime;
	private List<ImageModel> mImageList = new ArrayList<ImageModel>();

	public static PartyHallBlog create(JSONObject blog) {
		PartyHallBlog res = new PartyHallBlog();
		res.setId(blog.optLong("id"));
		res.setUser(User.create(blog.optJSONObject("user")));
		res.setContent(blog.optString("content"));
		res.setCreateDatetime(blog.optLong("createDatetime"));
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

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(long createDatetime) {
		this.createDatetime = createDatetime;
	}

	public List<ImageModel> getImageList() {
		return mImageList;
	}
}
