package com.syvotix.cfph.library.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

/**
 * Plays one voice clip at a time and animates the ImageView of the row that plays it. A clip given
 * by its url plays from its downloaded copy (AppUtil.getLocalFile).
 */
public class PlayVoice {

	private static PlayVoice mInstance;

	private MediaPlayer mPlayer;
	/** Local path of the clip playing now; null when nothing plays. */
	private String mPlayingPath;
	private ImageView mImageView;
	private int mStillRes;

	public static synchronized PlayVoice getInstance() {
		if (mInstance == null)
			mInstance = new PlayVoice();
		return mInstance;
	}

	/**
	 * Plays the clip and shows the animation (an animation-list resource) on the image until it
	 * ends, then the still drawable. Playing the clip that plays now stops it; any other clip
	 * stops first.
	 */
	public void Playing(String path, ImageView imageView, int stillRes, int animRes) {
		String file = toLocalPath(path);
		if (mPlayer != null && file.equals(mPlayingPath)) {
			stop();
			return;
		}
		stop();

		mPlayingPath = file;
		mImageView = imageView;
		mStillRes = stillRes;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.e("PlayVoice", "onError " + what + " " + extra);
					stop();
					return true;
				}
			});
			mPlayer.setDataSource(file);
			mPlayer.prepare();
			mPlayer.start();
			startAnim(imageView, animRes);
		} catch (Exception e) {
			LogUtil.e("PlayVoice", "Playing " + file, e);
			stop();
		}
	}

	/**
	 * For a row being bound: when its clip plays now, the animation moves to this (possibly
	 * recycled) image and true is returned. When another clip plays and this image showed it,
	 * the image is let go so the end of that clip leaves it alone.
	 */
	public boolean isPlaying(ImageView imageView, String path, int animRes) {
		if (mPlayer != null && toLocalPath(path).equals(mPlayingPath)) {
			if (imageView != mImageView) {
				mImageView = imageView;
				startAnim(imageView, animRes);
			}
			return true;
		}
		if (imageView == mImageView) {
			mImageView = null;
		}
		return false;
	}

	private void stop() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			mPlayer.release();
			mPlayer = null;
		}
		if (mImageView != null) {
			Drawable d = mImageView.getDrawable();
			if (d instanceof AnimationDrawable) {
				((AnimationDrawable) d).stop();
			}
			mImageView.setImageResource(mStillRes);
			mImageView = null;
		}
		mPlayingPath = null;
	}

	private static void startAnim(ImageView imageView, int animRes) {
		if (imageView == null)
			return;
		imageView.setImageResource(animRes);
		Drawable d = imageView.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	private static String toLocalPath(String path) {
		if (path != null && path.indexOf("://") > 0) {
			return AppUtil.getLocalFile(path);
		}
		return path;
	}
}
