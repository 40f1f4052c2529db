/*
 * Binds each media store row to a grid cell, showing that image's path and a checkbox state looked
 * up in an in-memory list of selected paths. The list keeps selection order, and
 * getSelectedImageList returns the live list itself, so callers see later changes.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torlenor.user2.R;

import java.util.ArrayList;

public class ImagePickGridCursorAdapter extends CursorAdapter {

	private ArrayList<String> mImageList = new ArrayList<String>();
	
	public ImagePickGridCursorAdapter(Context context, Cursor c) {
		// false turns off automatic requery when the content changes.
		super(context, c, false);
	}
	
	public ArrayList<String> getSelectedImageList() {
		return mImageList;
	}
	
	public void setSelectedImageList(ArrayList<String> list) {
		mImageList.clear();
		mImageList.addAll(list);
	}
	
	public void onImageSelected(String path, boolean isSelected) {
		if (isSelected) {
			mImageList.add(path);
		} else {
			// remove(Object) drops only the first matching path.
			mImageList.remove(path);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImagePickGridItemView imagePickGridItemView = (ImagePickGridItemView) view;
		// The DATA column holds the file path, which is checked against the selection so a
		// recycled cell shows the correct checkbox state.
		String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		imagePickGridItemView.fillData(imagePath, mImageList.contains(imagePath));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.image_pick_grid_item_view, null);
	}
}
