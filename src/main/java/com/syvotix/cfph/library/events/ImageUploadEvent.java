package com.syvotix.cfph.library.events;

import com.avos.avoscloud.AVFile;

/**
 * EventBus event: a picked photo was uploaded (UpFile set, ErrorCode 0) or its upload failed
 * (ErrorCode set, UpFile null). Target is the request code or class hash code that asked for it.
 */
public class ImageUploadEvent {
	public int Target;
	public AVFile UpFile;
	public int ErrorCode;

	public ImageUploadEvent(int target, AVFile file) {
		Target = target;
		UpFile = file;
		ErrorCode = 0;
	}

	public ImageUploadEvent(int target, int errorCode) {
		Target = target;
		UpFile = null;
		ErrorCode = errorCode;
	}
}
