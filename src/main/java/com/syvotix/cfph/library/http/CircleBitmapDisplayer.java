/*
 * Wraps universal-image-loader's display step so the ImageAware gets a new bitmap from toCircle
 * instead of the loaded one. toCircle paints the source through a clamped BitmapShader onto a
 * transparent ARGB_8888 square and draws one anti-aliased circle.
 */
package com.syvotix.cfph.library.http;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded bitmap cut to a circle: the largest centred circle of the image, on a
 * transparent square.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(toCircle(bitmap));
	}

	static Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// centre the source on the square
		Matrix matrix = new Matrix();
		// Each offset is zero or negative; for a 300×200 source, size is 200, so x moves by -50
		// and y by 0, which puts the middle 200 columns under the circle.
		matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);

		Canvas canvas = new Canvas(output);
		// The radius equals the centre coordinates, so the circle touches all four edges of the
		// square.
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return output;
	}
}
