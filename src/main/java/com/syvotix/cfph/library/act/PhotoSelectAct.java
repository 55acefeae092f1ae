/*
 * Launches the camera or the gallery once, turns the answer into a readable file path, hands it on
 * and finishes. onCreate starts the picker with requestCode. onActivityResult resolves the path:
 * the camera's file kept in mPhotoPath, a file Uri's path, or a copy of a content Uri. It then
 * either adds a PhotoUpload to the shared controller or starts upload. Results leave the activity
 * only as EventBus events.
 */
package com.syvotix.cfph.library.act;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.photup.PhotoSelectChangeEvent;
import com.syvotix.cfph.library.photup.PhotoUpload;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.holoeverywhere.app.Activity;

/**
 * Takes one photo, from the camera ("btnType" 2) or the gallery ("btnType" 1), then finishes.
 * "formType" 1 adds it to the post's PhotoUploadController and posts PhotoSelectChangeEvent;
 * "formType" 2 uploads it as an AVFile and posts ImageUploadEvent with Target = "requestCode".
 */
public class PhotoSelectAct extends Activity {

	private int formType;
	private int btnType;
	private int requestCode;
	/** The file the camera writes into. */
	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			formType = extras.getInt("formType");
			// btnType defaults to 1, so anything but 2 opens the gallery; formType defaults to 0,
			// which like 1 takes the selection path.
			btnType = extras.getInt("btnType", 1);
			requestCode = extras.getInt("requestCode");
		}
		if (savedInstanceState != null) {
			// Recreated while the camera or gallery was open: only wait for its answer.
			mPhotoPath = savedInstanceState.getString("photo_path");
			return;
		}
		try {
			if (btnType == 2) {
				// The file is made before the camera starts because the camera writes into it
				// through EXTRA_OUTPUT.
				File file = newPhotoFile();
				mPhotoPath = file.getAbsolutePath();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(camera, requestCode);
			} else {
				Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
				gallery.setType("image/*");
				gallery.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(gallery, requestCode);
			}
		} catch (ActivityNotFoundException e) {
			ToastUtil.showMessage(btnType == 2 ? R.string.lib_no_camera : R.string.lib_no_gallery);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a camera result arriving in a recreated instance would have no file to
		// read.
		outState.putString("photo_path", mPhotoPath);
	}

	private static File newPhotoFile() {
		File dir = new File(AppUtil.getStoragePathPhoto());
		dir.mkdirs();
		// The name comes from the current time in milliseconds, e.g. IMG_1000.jpg at time 1000.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// A cancelled or failed pick finishes without posting any event.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		Uri uri = null;
		String path = null;
		try {
			if (btnType == 2) {
				path = mPhotoPath;
				uri = Uri.fromFile(new File(path));
			} else if (data != null && data.getData() != null) {
				uri = data.getData();
				if ("file".equals(uri.getScheme())) {
					path = uri.getPath();
				} else {
					// A content Uri is copied into the photo folder, so there is a file to upload.
					File file = newPhotoFile();
					copy(getContentResolver().openInputStream(uri), new FileOutputStream(file));
					path = file.getAbsolutePath();
				}
			}
		} catch (IOException e) {
			path = null;
		}
		// Covers a read error, a gallery answer with no Uri and a camera that wrote nothing.
		if (path == null || !new File(path).isFile()) {
			ToastUtil.showMessage(R.string.lib_photo_read_error);
			// Only the upload case reports the failure, with code -1, so the screen waiting on
			// that target can stop waiting.
			if (formType == 2) {
				EventBus.getDefault().post(new ImageUploadEvent(requestCode, -1));
			}
			finish();
			return;
		}

		if (formType == 2) {
			// finish follows at once; the upload answers later through its callback, which posts
			// the event without using the activity.
			upload(path);
		} else {
			MainApp.getInstance().getPhotoUploadController().addSelection(new PhotoUpload(uri, path));
			EventBus.getDefault().post(new PhotoSelectChangeEvent());
		}
		finish();
	}

	/**
	 * Uploads the photo; the event is posted when the upload answers.
	 */
	private void upload(String path) {
		// Copied into a final local so the callback, which runs after finish, posts to this pick's
		// requestCode.
		final int target = requestCode;
		final File file = new File(path);
		byte[] bytes;
		try {
			// The whole file is read into memory because the AVFile is built from a byte array.
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			bytes = out.toByteArray();
		} catch (IOException e) {
			EventBus.getDefault().post(new ImageUploadEvent(target, -1));
			return;
		}
		final AVFile avFile = new AVFile(file.getName(), bytes);
		avFile.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					EventBus.getDefault().post(new ImageUploadEvent(target, avFile));
				} else {
					// A code of 0 is reported as -1, so a failed upload never carries code 0.
					EventBus.getDefault().post(new ImageUploadEvent(target, e.getCode() != 0 ? e.getCode() : -1));
				}
			}
		}, null);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			// Reads until read reports end of stream; both streams are closed in finally even when
			// a read or write throws.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
