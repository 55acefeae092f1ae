/*
 * Keeps failed upload tasks by integer key for later retry; the map is created on the first add,
 * so getUpfailList returns null until then.
 */
package com.syvotix.cfph.client.http;

import java.util.HashMap;
import java.util.Map;

public class ImgUploader
{
	private static Map<Integer, UploadBBsThread> upfailList = null;

	public static Map<Integer, UploadBBsThread> getUpfailList()
	{
		return upfailList;
	}

	public static void AddFailList(Integer key, UploadBBsThread upThread)
	{
		if (upfailList == null)
			upfailList = new HashMap<Integer, UploadBBsThread>();
		upfailList.put(key, upThread);
	}
}
