/*
 * A static helper that hands stream-to-text reading to Commons IO; the stream is read to its end
 * and left open for the caller to close.
 */
package am.studio1010.rescue.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StringUtil {
	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		return IOUtils.toString(in, "UTF-8");
	}
}
