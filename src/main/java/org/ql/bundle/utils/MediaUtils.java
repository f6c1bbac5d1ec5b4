package org.ql.bundle.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import org.ql.bundle.utils.multimedia.BitmapCache;

public class MediaUtils {

	

	public static Bitmap readVideoBitmap(String path, int width, int height) {
		// The key uses the requested size before defaults are filled in, so 0 and -1 become
		// separate entries for the same output.
		String cacheSign = path + "?width=" + width + "&height" + height;
		Bitmap bmp = BitmapCache.getInstance().getCacheBitmap(cacheSign);
		if( bmp != null) {
			return bmp;
		}
		if (width < 1) {
			width = 320;
		}
		if (height < 1) {
			height = 480;
		}
		Bitmap img_temp = null;
		try {
			img_temp = getVideoThumbnail(path, width, height, 3);
		} catch (OutOfMemoryError ne) {
			try {
				// The retry keeps the small frame from the extractor and skips the fitted copy.
				img_temp = ThumbnailUtils.createVideoThumbnail(path, 3);
			} catch (Exception | OutOfMemoryError e) {
				img_temp = null;
			}
		}
		if (img_temp != null) {

			// The ratio is always at least 1, so the divisions below are safe. A 1000x600 image
			// fitted to 320x480 gives ratio 4 and a 250x150 result, keeping the aspect ratio.
			int ratio = reckonThumbnail(img_temp.getWidth(),
					img_temp.getHeight(), width, height);

			int heightScreen = img_temp.getWidth()  / ratio;
			int widthScreen = img_temp.getHeight() / ratio;
			img_temp = PicZoom(img_temp, heightScreen, widthScreen);
			System.gc();

		}
		BitmapCache.getInstance().addCacheBitmap(cacheSign, img_temp);
		return img_temp;
	}

	private static Bitmap getVideoThumbnail(String path, int w, int h, int Kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(path, Kind);
		if (bitmap == null) {
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// extractThumbnail center-crops to w by h, and the recycle option frees the full-size
		// frame afterwards.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static Bitmap readBitmap(String path, int width, int height) {
		String cacheSign = path + "?width=" + width + "&height" + height;
		Bitmap bmp = BitmapCache.getInstance().getCacheBitmap(cacheSign);
		if( bmp != null) {
			return bmp;
		}
		if (width < 1) {
			width = 320;
		}
		if (height < 1) {
			height = 480;
		}
		Bitmap img_temp = null;
		try {
			img_temp = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError ne) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 2;
				img_temp = BitmapFactory.decodeFile(path, opts);
			} catch (Exception e) {
				img_temp = null;
			}
		}
		if (img_temp != null) {

			int ratio = reckonThumbnail(img_temp.getWidth(),
					img_temp.getHeight(), width, height);

			int heightScreen = img_temp.getWidth() / ratio;
			int widthScreen = img_temp.getHeight() / ratio;
			Bitmap zoomed = PicZoom(img_temp, heightScreen, widthScreen);
			// createBitmap may hand back the source itself when nothing is scaled
			if (zoomed != img_temp) {
				img_temp.recycle();
			}
			img_temp = zoomed;

		}
		BitmapCache.getInstance().addCacheBitmap(cacheSign, img_temp);
		return img_temp;
	}

	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		int bmpWidth = bmp.getWidth();
		int bmpHeght = bmp.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled separately, so the result is width by height and stretched if the
		// ratios differ.
		matrix.postScale((float) width / bmpWidth, (float) height / bmpHeght);
		Bitmap bit = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeght, matrix,
				true);
		return bit;
	}

	/** Integer downscale factor (at least 1) for fitting the old size into the new one. */
	public static int reckonThumbnail(int oldWidth, int oldHeight,
			int newWidth, int newHeight) {
		// The factor is rounded up and covers both axes, so 640x1440 into 320x480 gives 3,
		// leaving 213x480 within the target.
		int be = 1;
		if ((oldHeight > newHeight && oldWidth > newWidth)
				|| (oldHeight <= newHeight && oldWidth > newWidth)) {
			be = (int) Math.ceil(Math.max((float) oldWidth / (float) newWidth,
					(float) oldHeight / (float) newHeight));
			if (be <=1)
				be = 1;
		} else if (oldHeight > newHeight && oldWidth <= newWidth) {
			be = (int) Math.ceil((float) oldHeight / (float) newHeight);
			if (be <=1)
				be = 1;
		}
		return be;

	}
}
