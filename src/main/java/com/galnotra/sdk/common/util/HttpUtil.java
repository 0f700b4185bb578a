/*
 * Wraps HttpURLConnection for the SDK's GET, POST and HEAD requests. The request helpers open a
 * connection, read a 200 or 206 body into one string with handleInputStream, and then either
 * return it in a Response or pass it to an HttpRequestListener. Failed status codes are retried by
 * recursion with a decremented retryCount, and the POST path switches between the log host and
 * retry host taken from LogManager. buildRequestParams produces the query strings the GET paths
 * append, and JsonResponse splits a returned JSON body into an error code, a message and a data
 * object. The TLS context and hostname verifier are static fields set by the private constructor,
 * so getInstance must have run before an https URL reaches getHttpRequestAsync.
 */
package com.galnotra.sdk.common.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.logger.ApplicationHolder;
import com.galnotra.sdk.logalihelper.utils.DeviceInfo;
import com.galnotra.sdk.logger.LogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Connect timeout in milliseconds. headHttpRequestSync also returns this 5000 when its probe
	 * fails, so a failed probe reads as a 5 s round trip.
	 */
	public final static int CONNECTION_TIMEOUT = 5000;
	/**
	 * Response code that getHttpRequestSync gives when an IOException ends the request, so callers
	 * can tell a network failure (-2) from an HTTP status.
	 */
	private static final int ERR_NETWORK = -2;
	private static volatile HttpUtil sInstance;
	private static final String TAG = "HttpUtil";
	/**
	 * Set only by the private constructor but read from static methods. Until getInstance has run
	 * it is null, and an https connection in getHttpRequestAsync would then throw a
	 * NullPointerException that its IOException catch does not handle.
	 */
	private static SSLContext mSSLContext;
	private static HostnameVerifier mHostnameVerifier;
	/**
	 * Read timeout in milliseconds for the GET, POST and HEAD connections.
	 */
	private final static int READ_TIMEOUT = 10000;
	
	
	/**
	 * Runs at most once, through getInstance. A failure to create or initialise the TLS context is
	 * only printed, and the static fields keep whatever was assigned before the failure.
	 */
	private HttpUtil() {
        try {
            //使用系统默认的主机名校验和证书校验
			mHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            mSSLContext = SSLContext.getInstance("TLS");
			// Null key and trust managers make init use the platform defaults, so certificates are
			// checked by the system trust store.
			mSSLContext.init(null, null, new SecureRandom());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 一个Response对象包含responseCode和responseMsg，其值可以不同时存在。
	 */
	public final static class Response {
		private int responseCode;
		private String responseMsg;
		private Bundle extra;
		private Exception exception;
		/**
		 * Any field may be left null. For example, getHttpRequestSync builds (200, body, extra,
		 * null) on success and (-2, null, null, e) on an I/O failure.
		 */
		public Response(int _responseCode, String _responseMsg, Bundle _extra, Exception e) {
			responseCode = _responseCode;
			responseMsg = _responseMsg;
			extra = _extra;
			exception = e;
		}
		
		public Exception getException() {
			return exception;
		}
		
		public Bundle getExtra() {
			return extra;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public String getResponseMsg() {
			return responseMsg;
		}
		
		/**
		 * True only for 200 and 206, so a Response carrying ERR_NETWORK or any other code reports
		 * false.
		 */
		public boolean isSuccess() {
			return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL;
		}
		
		public void setException(Exception e) {
			exception = e;
		}

		public void setExtra(Bundle extra) {
			this.extra = extra;
		}

		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}
		
		public void setResponseMsg(String responseMsg) {
			this.responseMsg = responseMsg;
		}
	}
	
	/**
	 * JSON格式的Response，所有的请求响应都是JSON，将请求转换为JsonResponse，提取
	 * 错误码、错误信息，并且提取出数据域。
	 *
	 */
	public final static class JsonResponse {
		private JSONObject data;
		private int errCode;
		private String errMsg;
		private String jsonResponse;
		
		/**
		 * Only parseData creates instances.
		 */
		private JsonResponse(String response) {
			jsonResponse = response;
		}
		
		/**
		 * 根据response，解析并提取错误码、错误信息，以及数据域。
		 */
		public static final JsonResponse parseData(String response) {
			// A null response skips parsing: data stays null and errCode keeps the int default 0,
			// so isSuccess is false whatever 0 means.
			JsonResponse jsonResponse = new JsonResponse(response);

			if (jsonResponse.jsonResponse != null) {
				try {
					jsonResponse.data = new JSONObject(jsonResponse.jsonResponse);
					// {"error":{"code":401,"message":"denied"}} yields errCode 401 and errMsg
					// "denied", and {"error":{}} keeps ERR_UNKNOWN with a null message. A body
					// without an "error" key counts as success.
					if (jsonResponse.data.has("error")) {
						jsonResponse.errCode = LogConstants.ERR_UNKNOWN;
						jsonResponse.errMsg = null;
						JSONObject error = jsonResponse.data.getJSONObject("error");
						if ((error != null) && (error.has("code"))) {
							jsonResponse.errCode = error.getInt("code");
							// getString throws when "message" is missing. The catch then replaces
							// the code already read with ERR_UNKNOWN, while data keeps the parsed
							// object.
							jsonResponse.errMsg = error.getString("message");
						}
					} else {
						jsonResponse.errCode = LogConstants.ERR_SUCCESS;
						jsonResponse.errMsg = null;
					}
				} catch (JSONException ex) {
					// Reached for malformed JSON or an "error" value that is not an object. data
					// is null only when the body itself failed to parse.
					LLog.w(TAG, "warning:", ex);
					jsonResponse.errCode = LogConstants.ERR_UNKNOWN;
					jsonResponse.errMsg = null;
				}
			}
			return jsonResponse;
		}

		public JSONObject getData() {
			return data;
		}

		public int getErrCode() {
			return errCode;
		}

		public String getErrMsg() {
			return errMsg;
		}
		
		public String getJsonResponse() {
			return jsonResponse;
		}

		/**
		 * 根据错误码和错误信息，确定请求是否成功。
		 */
		public boolean isSuccess() {
			// All three checks matter: an error whose code equals ERR_SUCCESS still fails when it
			// carried a message, and a null body fails through data.
			return data != null && errMsg == null && errCode == LogConstants.ERR_SUCCESS;
		}
	}
	
	private class MyTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
			
		}
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
	
	private class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}
	
	/**
	 * Encodes without quotes. For {"a":"x y","b":null} it returns "a=x+y&b"; a null map gives null
	 * and an empty map gives "".
	 */
	public static String buildRequestParams(Map<String, String> params) {
		return buildRequestParams(params, false, true);
	}

	/**
	 * 使用URLConnection发送http请求，默认使用GET方法，该方法会按照<baseUrl>?<params.toString>来组装URL.
	 * 
	 * @param baseUrl
	 *            base URL
	 * @param params
	 *            附加到base URL后的参数,key是参数名，value是参数值
	 * @param extra
	 *            用于httpRequestListener的回调参数
	 * @param httpRequestListener
	 *            http请求的回调接口
	 * @return 如果url可解析，则返回true,此时http可能仍然请求失败，
	 *         必须在httpRequestListener中等待，其他情况返回false。
	 */
	public static boolean getHttpRequestAsync(String host, int port, String baseUrl, Map<String, String> params, Bundle extra,
			HttpRequestListener httpRequestListener) {
		// An empty host or base URL returns false without calling the listener.
		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(baseUrl)) {
			String getParams = LogConstants.buildRequestParams(params);
			String baseAndParams = (TextUtils.isEmpty(getParams) ? baseUrl : (baseUrl + "?" + getParams));
			try {
				// Always plain http with no retries. A port of -1 makes the URL use the protocol's
				// default port.
				return getHttpRequestAsync(new URL("http", host, port, baseAndParams), extra, httpRequestListener, 0);
			} catch (MalformedURLException e) {
				LLog.re(TAG, "warning:", e);

				// A malformed URL reports ERR_UNKNOWN to the listener and the method still returns
				// false.
				if (httpRequestListener != null) {
					httpRequestListener.onFail(LogConstants.ERR_UNKNOWN, e, extra);
				}
			}
		}
		return false;
	}
	
	public static Response getHttpRequestSync(URL url, Map<String, String> params, Bundle extra, int retryCount) {
		if (null == url) {
			return null;
		}
		URL newUrl = url;
		String getParams = buildRequestParams(params);
		if (!TextUtils.isEmpty(getParams)) {
			try {
				if (null == url.getQuery()) {
					newUrl = new URL(url.toString() + "?" + getParams);
				} else {
					newUrl = new URL(url.toString() + "&" + getParams);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A null URL makes the three-argument overload return null, so an unbuildable URL
				// surfaces as a null Response.
				newUrl = null;
			}
		}
		return getHttpRequestSync(newUrl, extra, retryCount);
	}

	/**
	 * 单例模式
	 */
	public static HttpUtil getInstance() {
		// Double-checked locking. Because sInstance is volatile, no thread sees a half-built
		// instance, and the constructor with its static TLS setup runs at most once.
		if (null == sInstance) {
			synchronized (HttpUtil.class) {
				if (null == sInstance) {
					sInstance = new HttpUtil();
				}
			}
		}
		return sInstance;
	}

	public static InputStream getServerListFromUrl(URL url) throws IOException {
		HttpURLConnection urlConnection = null;
		// The caller owns the returned stream and must close it. The connection is not
		// disconnected here, and only a connect timeout is set, not a read timeout.
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
		urlConnection.connect();
		return urlConnection.getInputStream();
	}

	private static String handleInputStream(InputStream inputstream) {

		// A null stream yields null, as does an IOException while reading; an empty body yields
		// "".
		if(inputstream == null){
			return null;
		}
		
		BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));

		StringBuilder stringbuilder = new StringBuilder();
		try {

			String inputline;
			// readLine drops line terminators, so a body "a\nb" comes back as "ab". Bytes are
			// decoded with the platform default charset.
			while ((inputline = bufferedreader.readLine()) != null) {
				stringbuilder.append(inputline);
			}
		} catch (IOException ioexception) {
			LLog.w(TAG, "warning:", ioexception);
			return null;
		} finally {
			try {
				// Closing the reader also closes the connection's input stream.
				bufferedreader.close();
			} catch (IOException ioexception) {
				LLog.w(TAG, "warning:", ioexception);
			}
		}
		return stringbuilder.toString();
	}
	
	/**
	 * Called by getHttpRequestAsync for non-success statuses. It does a blocking DNS lookup of the
	 * host and passes the IP, or "" if lookup fails, to LLog.re with the message.
	 */
	private static void onHttpRequestFailed(URL url, int responseCode) {
		if (url == null) {
			return;
		}
		JSONObject data = new JSONObject();
		try {
			String ip = queryIPAddress(url);
			if (ip == null) {
				ip = "";
			}
			data.put("ip", ip);
		} catch (JSONException ex) {
			LLog.w(TAG, "warning:", ex);
		}
		LLog.re(TAG, url.getProtocol() + " request to " + url.getHost() + " path " + url.getFile() + " failed, responseCode = " + responseCode, data);
	}
	
	/**
	 * 同步post http请求，请求失败重试，
	 * 重试次数由retryCount决定，若为0则不重试。	
	 */
	public static Response postHttpRequestSync(URL url, String postData, Bundle extra, boolean isZip, int retryCount) {
		// A null url or a negative retryCount returns null at once. retryCount 2 allows up to
		// three attempts.
		if (null != url && retryCount >= 0) {
			// When DeviceInfo returns no network info, null is returned without opening a
			// connection.
			if (DeviceInfo.getNetworkInfo(ApplicationHolder.getInstance().get()) == null) {
				return null;
			}

			if (postData == null || postData.isEmpty()) {
				return null;
			}
			long startTime = System.currentTimeMillis();
			HttpURLConnection urlConnection = null;
			try {
				LLog.d(TAG, "body length  "+ postData.getBytes().length);
				//logs大小限制
				if ((postData.getBytes().length) > 10 * 1024) {
					LLog.d(TAG, "body size > 10kb");
					return null;
				}
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Accept-Encoding", "");
				urlConnection.setUseCaches(false);
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				urlConnection.setReadTimeout(READ_TIMEOUT);
				urlConnection.setDoOutput(true);
				
				// getOutputStream opens the connection, so the body is written and its writer
				// closed before connect(), which then has no further effect.
				OutputStream outputStream = urlConnection.getOutputStream();
				
				if (isZip) {
					writeStringToStreamWithGzip(postData, outputStream);
				} else {
					writeStringToStream(postData, outputStream);
				}

				urlConnection.connect();
				
				
				int responseCode = urlConnection.getResponseCode();
				LLog.d(TAG, "HttpsRequest received,responseCode=" + responseCode + ",interval="
						+ (System.currentTimeMillis() - startTime));
				if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
					// This is the only non-null return. Every failure path yields null, so callers
					// never see the failing status code.
					return new Response(responseCode, handleInputStream(urlConnection.getInputStream()), extra, null);
				}
				
				//服务器返回错误码，重试
				if (retryCount > 0) {	//注意，url在每次重试之后都会有变化
					// Each retry switches host: the LogManager log host goes to its retry host,
					// and the retry host goes back to the log host. With retryCount 2 starting on
					// the log host, attempts go log, retry, log. A URL on any other host is
					// retried unchanged.
					if (LogManager.getInstance().getLogHost().equals(url.getHost())) {
						url = new URL(url.getProtocol(), LogManager.getInstance().getLogRetryHost(), url.getPort(), url.getFile());
					} else if (LogManager.getInstance().getLogHost().equals(url.getHost()) || 
							LogManager.getInstance().getLogRetryHost().equals(url.getHost())) {
						url = new URL(url.getProtocol(), LogManager.getInstance().getLogHost(), url.getPort(), url.getFile());
					}
					
					// The recursion runs inside the try, so this frame's finally disconnects only
					// after the retry has returned.
					return postHttpRequestSync(url, postData, extra, isZip, retryCount - 1);
				}
				
				//超过重试次数
				LLog.d(TAG, "Failed sending log items, response code = " + responseCode);
				return null;
			} catch (Exception e) {
				LLog.d(TAG, "Failed sending log items, Exception = " + e.getMessage());
				return null;
			} finally {
				if(urlConnection != null){
					urlConnection.disconnect();
				}
			}
		}
		return null;
	}
	
	/**
	 * 将主机名解析为ip地址
	 */
	public static String queryIPAddress(URL url) {
		String host = null;
		// Returns null for a null url or an unresolvable host. The lookup blocks on DNS.
		if (null == url) {
			return null;
		}
		host = url.getHost();
		try {
			InetAddress addr = InetAddress.getByName(host);
			return addr.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Times a HEAD request to the given host and port. It returns the elapsed milliseconds on
	 * status 200, and CONNECTION_TIMEOUT (5000) for a null pair, an I/O error or any other status.
	 * A 200 after 120 ms returns 120; a 206 or 404 returns 5000.
	 */
	public long headHttpRequestSync(Pair<String , Integer> pair) {
		if(null == pair){
			return CONNECTION_TIMEOUT;
		}
		long startTime = System.currentTimeMillis();
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL("http", pair.first, pair.second, "");
			urlConnection = (HttpURLConnection) url.openConnection();
			
			if(urlConnection instanceof HttpsURLConnection){
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(mSSLContext.getSocketFactory());
				((HttpsURLConnection) urlConnection).setHostnameVerifier(mHostnameVerifier);
			}
			
			urlConnection.setRequestMethod("HEAD");
			urlConnection.setRequestProperty("Accept-Encoding", "");
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(READ_TIMEOUT);
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			LLog.d(TAG, "HttpsRequest received, ,responseCode=" + responseCode + ",interval="
					+ (System.currentTimeMillis() - startTime));
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return System.currentTimeMillis() - startTime;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			LLog.re(TAG, "warning:", ex);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return CONNECTION_TIMEOUT;
	}
	/**
	 * 实现http请求的回调接口
	 *
	 */
	public interface ResponseHandler {
		void onSuccess(byte[] response);
	}
	
	/**
	 * Keys follow the map's iteration order, and null keys are skipped. A null value leaves the
	 * bare key. With useQuote the value is quoted after encoding, so {"a":"x y"} gives a="x+y". If
	 * encoding throws, that key or value is omitted but its "&" is still written.
	 */
	public static String buildRequestParams(Map<String, String> params, boolean useQuote, boolean encode) {
		if (params != null) {
			final Set<String> keys = params.keySet();
			if (keys != null) {
				final StringBuilder builder = new StringBuilder();
				boolean firstParam = true;
				for (String key : keys) {
					if (key != null) {
						if (firstParam) {
							firstParam = false;
						} else {
							builder.append("&");
						}
						if (encode) {
							try {
								builder.append(URLEncoder.encode(key, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							builder.append(key);
						}
						String value = params.get(key);
						if (value != null) {
							builder.append("=");
							if (useQuote) {
								builder.append("\"");
							}
							if (encode) {
								try {
									builder.append(URLEncoder.encode(value, "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								builder.append(value);
							}
							if (useQuote) {
								builder.append("\"");
							}
						}
					}
				}
				return builder.toString();
			}
		}
		return null;
	}
	
	/**
	 * 同步get http请求，请求失败重试，
	 * 重试次数由retryCount决定，若为0则不重试。
	 */
	public static Response getHttpRequestSync(URL url, Bundle extra, int retryCount) {
		// Same entry rules as the POST path: a null url, a negative retryCount or no network info
		// gives null.
		if (null != url && retryCount >= 0) {
			if (DeviceInfo.getNetworkInfo(ApplicationHolder.getInstance().get()) == null) {
				return null;
			}

			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Accept-Encoding", "");
				urlConnection.setUseCaches(false);
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				urlConnection.setReadTimeout(READ_TIMEOUT);
				urlConnection.connect();
				int responseCode = urlConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
					return new Response(responseCode, handleInputStream(urlConnection.getInputStream()), extra, null);
				}
				
				//服务器返回错误码，重试
				if (retryCount > 0) {
					// Retries are immediate and hit the same URL, so retryCount 1 means two
					// attempts before the final null.
					return getHttpRequestSync(url, extra, retryCount - 1);
				}
				
				//超过重试次数
				LLog.d(TAG, "Failed sending log items, response code = " + responseCode);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException is not retried. It returns ERR_NETWORK (-2) with the exception
				// and no extra, unlike the null given when retries run out.
				return new Response(ERR_NETWORK, null, null, e);
			} finally {
				if(urlConnection != null){
					urlConnection.disconnect();
				}
			}
		}
		return null;
	}
	
	/**
	 * 使用URLConnection发送http请求，默认使用GET方法，请求失败后按retryCount重试。
	 */
	public static boolean getHttpRequestAsync(URL url, Bundle extra,
			HttpRequestListener httpRequestListener, int retryCount) {
		// Runs on the calling thread and reports through the listener before returning. It returns
		// true once the request reached a final status or the URL proved malformed. It returns
		// false for a null url, a negative retryCount, or an IOException, which the listener
		// receives as onFail(-1, ex, extra).
		if (null != url && retryCount >= 0) {
			long startTime = System.currentTimeMillis();
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				
				if(urlConnection instanceof HttpsURLConnection){
					((HttpsURLConnection) urlConnection).setSSLSocketFactory(mSSLContext.getSocketFactory());
					((HttpsURLConnection) urlConnection).setHostnameVerifier(mHostnameVerifier);
				}
				
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Accept-Encoding", "");
				urlConnection.setUseCaches(false);
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				urlConnection.setReadTimeout(READ_TIMEOUT);
				urlConnection.connect();
				int responseCode = urlConnection.getResponseCode();
				LLog.d(TAG, "HttpsRequest received, ,responseCode=" + responseCode + ",interval="
						+ (System.currentTimeMillis() - startTime));
				if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL)) {
					// Each non-2xx attempt is logged via onHttpRequestFailed before retrying. The
					// last attempt logs once more and passes the status with a null exception to
					// onFail.
					onHttpRequestFailed(url, responseCode);
					if (retryCount > 0) {
						return getHttpRequestAsync(url, extra,
								httpRequestListener, retryCount - 1);
					} else {
						onHttpRequestFailed(url, responseCode);
						if (null != httpRequestListener) {
							httpRequestListener.onFail(responseCode, null,
									extra);
						}
						return true;
					}
				}
				if(null != httpRequestListener){
					// The listener gets the body as a string, which is null if reading it failed.
					httpRequestListener.onSuccess(responseCode, handleInputStream(urlConnection
							.getInputStream()), extra);
				}
				return true;
			} catch (MalformedURLException e) {
				// 不可达的URL地址
				e.printStackTrace();
				// This catch must precede the IOException one because MalformedURLException is its
				// subclass. It returns true without notifying the listener.
				return true;
			} catch (IOException ex) {
				// 网络请求失败
				LLog.re(TAG, "warning:", ex);
				if (httpRequestListener != null) {
					httpRequestListener.onFail(-1, ex, extra);
				}
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes the string in the platform default charset, then closes the writer, which closes the
	 * connection's output stream and ends the request body. An empty string or null stream writes
	 * nothing, and errors are only logged.
	 */
	private static void writeStringToStream(String string, OutputStream outputStream) {
		if(!TextUtils.isEmpty(string) && outputStream != null){
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
			try {
				writer.write(string);
				writer.flush();
			} catch (IOException e) {
				LLog.w(TAG, "warning:", e);
			} finally {
				try {
					writer.close();
				} catch (IOException e) {
					LLog.w(TAG, "warning:", e);
				}
			}
		}
	}
	
	/**
	 * Like writeStringToStream but through a GZIPOutputStream. close(), not flush(), writes the
	 * gzip trailer, so without it the server would get an incomplete gzip body.
	 */
	private static void writeStringToStreamWithGzip(String string, OutputStream outputStream) {
		if(!TextUtils.isEmpty(string) && outputStream != null){
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream)));
				writer.write(string);
				writer.flush();
			} catch (IOException e) {
				LLog.w(TAG, "warning:", e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						LLog.w(TAG, "warning:", e);
					}
				}
			}
		}
	}
	
}
