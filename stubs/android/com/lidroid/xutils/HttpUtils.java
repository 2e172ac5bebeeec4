// Stand-in for xUtils 2.x HttpUtils: sends requests through one Apache DefaultHttpClient on a
// background executor and reports to the RequestCallBack on the main looper (onStart, then
// onSuccess or onFailure), decoding gzip and treating HTTP status >= 300 as a failure.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "xutils-http");
		thread.setDaemon(true);
		return thread;
	});

	private final DefaultHttpClient httpClient;
	private CookieStore cookieStore;

	public HttpUtils() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		ConnManagerParams.setTimeout(params, TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
		ConnManagerParams.setMaxTotalConnections(params, 10);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		// Follow 301/302/303/307 for every method, as xUtils does (with a GET to the new location).
		httpClient.setRedirectHandler(new DefaultRedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				int status = response.getStatusLine().getStatusCode();
				return status == 301 || status == 302 || status == 303 || status == 307;
			}
		});
		httpClient.addRequestInterceptor((request, context) -> {
			if (!request.containsHeader("Accept-Encoding")) {
				request.addHeader("Accept-Encoding", "gzip");
			}
		});
	}

	/** A null store keeps the client's own cookie store. */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Returns nothing, so a caller has no handle to cancel the request, unlike xUtils, whose send
	 * returns an HttpHandler for that.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<String> callBack) {
		start(() -> {
			HttpUriRequest request;
			if (method == HttpMethod.POST) {
				HttpPost post = new HttpPost(url);
				if (params != null) {
					post.setEntity(params.getEntity());
				}
				request = post;
			} else {
				request = new HttpGet(url);
			}
			HttpResponse response = execute(request);
			checkStatus(response);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(entity, body);
			return new String(body.toByteArray(), "UTF-8");
		}, callBack);
	}

	/**
	 * Returns no handle for cancelling either, unlike xUtils, whose download returns an
	 * HttpHandler.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, RequestCallBack<File> callBack) {
		start(() -> {
			File file = new File(target);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			long existing = autoResume && file.isFile() ? file.length() : 0;
			HttpGet get = new HttpGet(url);
			if (existing > 0) {
				get.addHeader("RANGE", "bytes=" + existing + "-");
			}
			HttpResponse response = execute(get);
			int status = response.getStatusLine().getStatusCode();
			if (status == 416 && existing > 0) {
				// Already complete.
				consume(response);
				return file;
			}
			checkStatus(response);
			OutputStream out = new FileOutputStream(file, status == 206);
			try {
				if (response.getEntity() != null) {
					// The body is copied with no progress report, unlike xUtils, which calls the
					// callback's onLoading with the total and current byte counts while
					// downloading.
					copy(response.getEntity(), out);
				}
			} finally {
				out.close();
			}
			String name = autoRename ? fileName(response) : null;
			if (name != null && name.length() > 0) {
				File renamed = new File(file.getParent(), name);
				while (renamed.exists()) {
					renamed = new File(file.getParent(), System.currentTimeMillis() + name);
				}
				if (file.renameTo(renamed)) {
					file = renamed;
				}
			}
			return file;
		}, callBack);
	}

	private <T> void start(final Callable<T> work, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			main.post(callBack::onStart);
			try {
				final ResponseInfo<T> info = new ResponseInfo<T>(work.call());
				main.post(() -> callBack.onSuccess(info));
			} catch (Exception e) {
				final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		});
	}

	private HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpContext context = new BasicHttpContext();
		if (cookieStore != null) {
			context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
		return httpClient.execute(request, context);
	}

	private static void checkStatus(HttpResponse response) throws IOException, HttpException {
		int status = response.getStatusLine().getStatusCode();
		if (status >= 300) {
			consume(response);
			throw new HttpException(status, response.getStatusLine().getReasonPhrase());
		}
	}

	private static void consume(HttpResponse response) throws IOException {
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
	}

	private static void copy(HttpEntity entity, OutputStream out) throws IOException {
		InputStream in = entity.getContent();
		try {
			Header encoding = entity.getContentEncoding();
			if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
				in = new GZIPInputStream(in);
			}
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private static String fileName(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Disposition");
		if (header != null) {
			for (HeaderElement element : header.getElements()) {
				NameValuePair pair = element.getParameterByName("filename");
				if (pair != null) {
					return pair.getValue();
				}
			}
		}
		return null;
	}
}
