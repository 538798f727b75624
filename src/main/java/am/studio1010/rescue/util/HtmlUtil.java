/*
 * Pulls plain text and image URLs out of HTML strings by plain string scanning; each method
 * returns an empty string or list rather than throwing.
 */
package am.studio1010.rescue.util;

import java.util.ArrayList;
import java.util.List;

public class HtmlUtil {
	/**
	 * 提取纯文本
	 * 
	 */
	public static String extractText(String data) {
		String dest = "";
		if (data != null) {
			// The non-greedy match removes each span from '<' to the nearest '>', keeping the text
			// between tags.
			dest = data.replaceAll("\\<.*?\\>", "");
		}
		return dest;
	}

	public static List<String> extractImageSrcList(String data, int count) {
		List<String> result = new ArrayList<String>();
		final String img = "img";
		final String src = "src=\"";
		final String end = "\"";
		try {
			int startSearchFrom = 0;
			if (data == null) 
				return result;
			if (count <= 0)
				return result;
			// Each pass finds the next "img", then the next src=" at or after it, then the closing
			// quote; for <img src="a.png"> those are 1, 5 and 15, giving substring(10, 15) =
			// a.png.
			for (int i = 0; i < count; i++) {
				int beginImgTag = data.indexOf(img,startSearchFrom);
				int beginSrcTag = data.indexOf(src,beginImgTag);
				int endSrcTag = data.indexOf(end, beginSrcTag + src.length());
				if (beginImgTag < 0
						|| beginSrcTag < 0
						|| endSrcTag < 0
						|| beginSrcTag + src.length() >= data.length()
						|| endSrcTag > data.length()) {
					// Stops early with what was found once any piece is missing, so fewer than
					// count URLs may come back.
					return result;
				}
				result.add(data.substring(beginSrcTag + src.length(),
						endSrcTag));
				// The next search resumes at the closing quote, so the same URL is not found
				// twice.
				startSearchFrom = endSrcTag;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String extractFirstImageSrc(String data){
		final String img = "img";
		final String src = "src=\"";
		final String end = "\"";
		int startSearchFrom = 0;
		String result = "";
		if (data == null) 
			return result;
		try {
			// This is the same scan as one pass of extractImageSrcList, starting from the
			// beginning of data.
			int beginImgTag = data.indexOf(img,startSearchFrom);
			int beginSrcTag = data.indexOf(src,beginImgTag);
			int endSrcTag = data.indexOf(end, beginSrcTag + src.length());
			if (beginImgTag < 0
					|| beginSrcTag < 0
					|| endSrcTag < 0
					|| beginSrcTag + src.length() >= data.length()
					|| endSrcTag > data.length()) {
				return result;
			}
			result = data.substring(beginSrcTag + src.length(),endSrcTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
