/*
 * Wraps Apache HttpClient for blocking GET and POST requests that return the response body as a
 * string, and for image downloads returned as a Bitmap or BitmapDrawable. Each call creates its
 * own DefaultHttpClient. A positive timeout is applied to both the connect and socket phases. A
 * reply other than 200 ends in an Exception. Image loading checks ImageCacheUtils first and
 * downloads only on a miss. It then caches the decoded bitmap and shrinks it when both size limits
 * are positive. Overloads without a timeout use 10 s for images and 15 s for strings.
 */
package cn.egame.terminal.snsforgame.nets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.utils.ImageCacheUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpConnect {
	/**
	 * Timeout in milliseconds for image downloads, used by the overloads that take no timeout.
	 */
	private static final int DEFAULT_BITMAP_TIMEOUT = 10000;
	/**
	 * Timeout in milliseconds for string GET and POST requests made through the short overloads.
	 */
	private static final int DEFAULT_TIMEOUT = 15000;
	public static final String ENCODING = "UTF-8";

	/**
	 * get http resource bitmap
	 * @param bitmapPath http images path
	 * @param timeout connect time out
	 * @return bitmap
	 */
	public static Bitmap getHttpBitmap(String bitmapPath, int timeout,
			int outWidth, int outHeight) throws Exception {
		// Rejects a null or empty path before the cache or the network is touched.
		if (TextUtils.isEmpty(bitmapPath)) {
			throw new Exception("The BitmapPath is null or empty!");
		}
		// Cache lookup keyed by the full path. On a hit the method returns at once, with no
		// network call.
		Bitmap bm = ImageCacheUtils.getBitmapFormCache(bitmapPath, outWidth,
				outHeight);
		if (bm == null) {
			InputStream is = null;
			HttpGet httpRequest = new HttpGet(bitmapPath);
			HttpClient httpclient = new DefaultHttpClient();
			// 设置超时时间
			if (timeout > 0) {
				// A zero or negative timeout skips both settings and leaves the library defaults
				// in place.
				httpclient.getParams().setIntParameter(
						"http.connection.timeout", timeout);
				httpclient.getParams().setIntParameter("http.socket.timeout",
						timeout);
			}
			try {
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffers the whole body in memory before the status is checked, so a reply other
				// than 200 is still read in full and then ignored.
				BufferedHttpEntity bhe = new BufferedHttpEntity(entity);
				is = bhe.getContent(); // 获得图片的绑定流
				// Only a 200 reply is decoded. Any other status leaves bm null, which leads to the
				// plain Exception below.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// decodeStream returns null for data it cannot decode, which also ends in that
					// Exception.
					bm = BitmapFactory.decodeStream(is);
				}
			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
				// Runs on success and failure alike, so the stream is closed and the client's
				// connections are released either way.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// A failed close is only logged, so it cannot replace the result or the
						// exception already being thrown.
						Trace.lazy(e.getLocalizedMessage());
					}
				}
				httpclient.getConnectionManager().shutdown();
			}
			// The cache receives the full-size bitmap, before any scaling.
			if (bm != null) {
				ImageCacheUtils.saveBitmapToCache(bitmapPath, bm);
				// Scaling runs only when both limits are positive; the -1 values passed by the
				// short overloads skip it.
				if (outWidth > 0 && outHeight > 0) {
					bm = scaleBitmap(bm, outWidth, outHeight);
				}
			} else {
				// Thrown without a message when the status was not 200 or decoding failed.
				throw new Exception();
			}
		}
		return bm;
	}

	/** 缩小图片到指定比例 **/
	private static Bitmap scaleBitmap(Bitmap bm, int widthLimit,
			int heightLimit) {
		// Each axis gets a factor below 1 only when that side exceeds its limit; otherwise its
		// factor stays 1.
		float widthScale = 1;
		float heightScale = 1;
		if (bm.getWidth() > widthLimit) {
			widthScale = (float) widthLimit / bm.getWidth();
		}
		if (bm.getHeight() > heightLimit) {
			heightScale = (float) heightLimit / bm.getHeight();
		}
		// Takes the larger factor, the milder reduction, and applies it to both sides so the
		// aspect ratio is kept. Example: 400x200 with limits 100x100 gives factors 0.25 and 0.5,
		// so the scale is 0.5 and the result is 200x100.
		float scale = Math.max(widthScale, heightScale);
		// Below 1 only when at least one side exceeds its limit; otherwise the input bitmap is
		// returned unchanged.
		if (scale < 1f) {
			Bitmap nbm = Bitmap.createScaledBitmap(bm,
					(int) (bm.getWidth() * scale),
					(int) (bm.getHeight() * scale), true);
			// The source bitmap is recycled once the scaled copy exists, so only the returned
			// bitmap stays usable.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			return nbm;
		}
		return bm;
	}

	/**
	 * get http images bitmap resource
	 */
	public static Bitmap getHttpBitmap(String bitmapPath) throws Exception {
		// Passing -1 for both limits turns scaling off.
		return getHttpBitmap(bitmapPath, DEFAULT_BITMAP_TIMEOUT, -1, -1);
	}

	/**
	 * get http images drawable resource
	 */
	public static BitmapDrawable getHttpDrawable(String bitmapPath)
			throws Exception {
		// Any exception from getHttpBitmap propagates, so no drawable is built when the image
		// cannot be loaded.
		return new BitmapDrawable(getHttpBitmap(bitmapPath));
	}

	/**
	 * get http images bitmap resource
	 */
	public static Bitmap getHttpBitmap(String bitmapPath, int outWidth,
			int outHeight) throws Exception {
		return getHttpBitmap(bitmapPath, DEFAULT_BITMAP_TIMEOUT, outWidth,
				outHeight);
	}

	/**
	 * get http images drawable resource
	 */
	public static BitmapDrawable getHttpDrawable(String bitmapPath,
			int outWidth, int outHeight) throws Exception {
		return new BitmapDrawable(getHttpBitmap(bitmapPath, outWidth, outHeight));
	}

	/**
	 * Posts params as a UTF-8 form body and returns the response body as a string. A status other
	 * than 200 becomes an Exception whose message is the code, e.g. "404".
	 */
	public static String postHttpString(String url, List<NameValuePair> params,
			List<Header> headers, int timeout) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		if (timeout > 0) {
			httpclient.getParams()
					.setIntParameter("http.connection.timeout", timeout);
			httpclient.getParams().setIntParameter("http.socket.timeout",
					timeout);
		}
		if (headers != null) {
			// The header list is set as the client's default headers, so it is sent with this
			// request.
			httpclient.getParams().setParameter("http.default-headers", headers);
		}
		HttpPost httppost = new HttpPost(url);
		// With null params the POST is sent with no body.
		if (params != null) {
			UrlEncodedFormEntity reqEntity;
			reqEntity = new UrlEncodedFormEntity(params, "utf-8");
			httppost.setEntity(reqEntity);
		}
		HttpResponse response = httpclient.execute(httppost);
		int statuscode = response.getStatusLine().getStatusCode();
		if (statuscode == HttpStatus.SC_OK) {
			// EntityUtils.toString decodes with the charset the entity declares and falls back to
			// ISO-8859-1 when none is given.
			return EntityUtils.toString(response.getEntity());
		} else {
			throw new Exception(statuscode + "");
		}
	}

	public static String postHttpString(String url, List<NameValuePair> params,
			int timeout) throws Exception {
		return postHttpString(url, params, null, timeout);
	}

	/**
	 * Sends no extra headers and uses the 15 s default timeout.
	 */
	public static String postHttpString(String url, List<NameValuePair> params)
			throws Exception {
		return postHttpString(url, params, null, DEFAULT_TIMEOUT);
	}

	/**
	 * Sends a GET carrying the optional default header list plus per-request headers from
	 * headersMap, and returns the body on 200. The client is shut down on both the success path
	 * and the status-error path.
	 */
	public static String getHttpString(String url, List<Header> headers,
			HashMap<String, String> headersMap, int timeout) throws Exception {
		Trace.lazy(url);
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		if (timeout > 0) {
			httpclient.getParams()
					.setIntParameter("http.connection.timeout", timeout);
			httpclient.getParams().setIntParameter("http.socket.timeout",
					timeout);
		}
		if (headers != null) {
			httpclient.getParams().setParameter("http.default-headers", headers);
		}
		HttpGet httpget = new HttpGet(url);
		// 设置Header
		if (headersMap != null) {
			// Each map entry is added as a header on this HttpGet alone, unlike the list, which is
			// set on the client.
			for (Map.Entry<String, String> entry : headersMap.entrySet()) {
				httpget.addHeader(entry.getKey(), entry.getValue());
			}
		}
		HttpResponse response = httpclient.execute(httpget);
		int statuscode = response.getStatusLine().getStatusCode();
		if (statuscode == HttpStatus.SC_OK) {
			// The body is read before shutdown, because shutting the connection manager down first
			// would close the underlying stream.
			result = EntityUtils.toString(response.getEntity());
		} else {
			// Shuts the client down before throwing, so the status-error path also releases its
			// connections.
			httpclient.getConnectionManager().shutdown();
			throw new Exception(statuscode + "");
		}
		httpclient.getConnectionManager().shutdown();
		return result;
	}

	public static String getHttpString(String url, int timeout)
            throws Exception {
		return getHttpString(url, null, null, timeout);
	}

	/**
	 * Uses no default header list; headerMap entries become request headers, and the 15 s default
	 * timeout applies.
	 */
	public static String getHttpString(String url,
			HashMap<String, String> headerMap) throws Exception {
		return getHttpString(url, null, headerMap, DEFAULT_TIMEOUT);
	}

	public static String getHttpString(String url) throws Exception {
		return getHttpString(url, null, null, DEFAULT_TIMEOUT);
	}
}
