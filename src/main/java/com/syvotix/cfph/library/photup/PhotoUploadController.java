package com.syvotix.cfph.library.photup;

import java.util.ArrayList;

/**
 * The photos selected for the post being written. MainApp holds the one instance; PhotoSelectAct
 * adds to it and PubWeiboFrag reads and resets it.
 */
public class PhotoUploadController
{
	private final ArrayList<PhotoUpload> mSelected = new ArrayList<PhotoUpload>();

	public PhotoUploadController()
	{
	}

	/**
	 * The live list, in the order the photos were picked.
	 */
	public ArrayList<PhotoUpload> getSelected()
	{
		return mSelected;
	}

	public int getSelectedCount()
	{
		return mSelected.size();
	}

	public void addSelection(PhotoUpload photo)
	{
		mSelected.add(photo);
	}

	public void reset()
	{
		mSelected.clear();
	}
}
