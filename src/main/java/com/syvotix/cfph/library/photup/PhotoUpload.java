package com.syvotix.cfph.library.photup;

import android.net.Uri;

/**
 * One photo picked for a post: the Uri it was picked from and the local file that gets uploaded.
 */
public class PhotoUpload
{
	private Uri mOriginalPhotoUri;
	private String mOriginalFilePath;

	public PhotoUpload(Uri originalPhotoUri, String originalFilePath)
	{
		mOriginalPhotoUri = originalPhotoUri;
		mOriginalFilePath = originalFilePath;
	}

	/**
	 * May be null; PubWeiboFrag treats an entry without a Uri as the add-photo placeholder.
	 */
	public Uri getOriginalPhotoUri()
	{
		return mOriginalPhotoUri;
	}

	public String getOriginalFilePath()
	{
		return mOriginalFilePath;
	}
}
