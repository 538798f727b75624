/*
 * Shrinks a bitmap to fit a width-by-height box, keeping its aspect ratio.
 */
package am.studio1010.rescue.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ImageUtil {
	public static Bitmap reduceImageWithRangeAndRecycleOld(Bitmap img, int reqwidth,int reqheight) {
		Bitmap result = img;
		if (img != null && reqwidth > 0 && reqheight > 0) {
			int oldWidth = img.getWidth();
			int oldHeight = img.getHeight();
			if (oldWidth > reqwidth || oldHeight > reqheight) {
				double ratiow = reqwidth * 1.0 / oldWidth;
				double ratioh = reqheight * 1.0 / oldHeight;
				// The smaller ratio makes both sides fit: 800x600 into 400x400 gives 0.5 and about
				// 0.67, so 0.5 is used and the result is 400x300.
				double ratio = ratiow < ratioh ? ratiow : ratioh;
				int reducedWidth = (int) (oldWidth * ratio);
				int reducedHeight = (int) (oldHeight * ratio);
				// OPTIONS_RECYCLE_INPUT recycles img, so callers must use only the returned bitmap
				// afterwards; when no shrinking is needed, img itself comes back.
				result = ThumbnailUtils
						.extractThumbnail(img, reducedWidth, reducedHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		}
		return result;
	}
}
