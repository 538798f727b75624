/*
 * Sends a form-encoded POST with Apache HttpClient and returns the response body as a string. Map
 * values become name/value pairs: a Bitmap is JPEG-compressed at quality 90 and Base64-encoded,
 * and anything else goes through String.valueOf. Each call builds its own client and shuts its
 * connection manager down afterwards. Any failure is logged and leaves an empty result.
 */
package am.studio1010.rescue.manager;

import am.studio1010.rescue.util.StringUtil;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class PostDataManager {
	
	/**
	 * Returns null for a null bitmap; Base64.DEFAULT inserts line breaks in the encoded text,
	 * which the form encoding then percent-escapes along with the other characters.
	 */
	public static NameValuePair convToHttpValue(String field, Bitmap img) {
		if (img != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			img.compress(Bitmap.CompressFormat.JPEG, 90, output);
			String base64Str = Base64
					.encodeToString(output.toByteArray(), Base64.DEFAULT);
			return new BasicNameValuePair(field, base64Str);
		} else {
			return null;
		}
	}

	public static String post(String url, Map<String, Object> params) {
		String resultStr = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(
					convToNameValuePair(params)));
			HttpResponse httpResponse = httpClient.execute(httpPost);

			InputStream in = httpResponse.getEntity().getContent();
			resultStr = StringUtil.inputStream2String(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Stays the empty string when any step throws, so callers cannot tell a failure from an
		// empty response body.
		return resultStr;
	}

	private static List<NameValuePair> convToNameValuePair(
			Map<String, Object> params) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof Bitmap) {
					values.add(convToHttpValue(key, (Bitmap) value));
				} else {
					values.add(new BasicNameValuePair(key, String.valueOf(value)));
				}
			}
		}
		return values;
	}
}
