/*
 * Performs blocking HTTP calls through Apache HttpClient, creating a fresh client per request and
 * shutting its connection manager down in finally. post builds a multipart body from a map,
 * optionally wired to a progress listener. The get variants use a client with a 5 s connect
 * timeout and a 30 s read timeout. Any status other than 200 becomes an HttpException; otherwise
 * the body is returned as a string. getHttpBitmap fetches an image through HttpURLConnection
 * instead and returns null on failure.
 */
package am.studio1010.rescue.manager.http;

import am.studio1010.rescue.manager.DialogManager;
import am.studio1010.rescue.manager.exception.HttpException;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpManager {

	private static HttpManager me = null;

	public static HttpManager instance() {
		if (me == null) {
			me = new HttpManager();
		}

		return me;
	}
	
	public String post(String url, Map<String, Object> params)
			throws Exception {
		return post(url, params, null);
	}
	
	public String post(String url, Map<String, Object> params, HttpRequestProgressListner listner)
			throws Exception {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			ExMultipartEntity multipartEntity = convToMultipartEntity(params);
			if (listner != null) {
				// The total length is handed over before sending, so the listener can relate the
				// byte counts it receives during writeTo to the whole body.
				listner.setContentLength(multipartEntity.getContentLength());
				multipartEntity.setProgressListner(listner);
			}
			post.setEntity(multipartEntity);
			HttpResponse response = client.execute(post);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				// Thrown inside the try, so the catch below wraps this HttpException again as the
				// cause of a new one.
				throw new HttpException();
			}
			// IOUtils.toString without a charset decodes the body with the platform default
			// encoding.
			return IOUtils.toString(response.getEntity().getContent());
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public String get(String url) throws HttpException, ConnectTimeoutException {
		// 创建一个http客户端
		HttpClient client = getHttpClient();
		// 创建一个get请求
		HttpGet get = new HttpGet(url);
		try {
			// 响应信息
			HttpResponse response = client.execute(get);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				throw new HttpException();
			}
			return IOUtils.toString(response.getEntity().getContent());
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public String get(Context ctx, String url, DialogInterface.OnClickListener callback)
			throws HttpException {
		// 创建一个http客户端
		HttpClient client = getHttpClient();
		// 创建一个get请求
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				throw new HttpException();
			}
			return IOUtils.toString(response.getEntity().getContent());
		} catch (ConnectTimeoutException e) {
			// On a connect timeout this overload shows a retry dialog that uses the caller's
			// listener, then falls through to return the empty string instead of throwing.
			DialogManager.instance().showDialog(ctx, "网络超时", "是否重试？", callback);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	/**
	 * 客户端和服务器超时设置
	 */
	private synchronized HttpClient getHttpClient() {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Allows 5000 ms to establish the connection and 30000 ms of silence between reads.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return client;
	}

	private ExMultipartEntity convToMultipartEntity(Map<String, Object> params)
			throws UnsupportedEncodingException {
		ExMultipartEntity entity = new ExMultipartEntity();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				// A File becomes a file part and a byte array becomes a binary part named key +
				// ".jpg", e.g. key "photo" gives photo.jpg. Other values, null included, become
				// UTF-8 text via String.valueOf, so a null value is sent as "null".
				if (value instanceof File) {
					entity.addPart(key, new FileBody((File) value));
				} else if (value instanceof byte[]) {
					entity.addPart(key,
							new ByteArrayBody((byte[]) value, key + ".jpg"));
				} else {
					entity.addPart(key, new StringBody(String.valueOf(value), Charset.forName("UTF-8")));
				}
			}
		}
		return entity;
	}
	
	public Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// A connect timeout of 0 waits without limit, and no read timeout is set here either.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			// Only reached on success; MalformedURLException and IOException are logged and leave
			// the result null, as does a stream that cannot be decoded.
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
