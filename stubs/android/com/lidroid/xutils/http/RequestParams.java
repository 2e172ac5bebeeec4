// Stand-in for xUtils 2.x RequestParams: body parameters (a repeated name keeps its last value) and files;
// getEntity builds the POST body HttpUtils sends.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class RequestParams {
	private static final String UTF8 = "UTF-8";
	private final LinkedHashMap<String, String> bodyParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		// A repeated name replaces the earlier value here; xUtils keeps both and sends the name
		// twice.
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		for (NameValuePair pair : nameValuePairs) {
			bodyParams.put(pair.getName(), pair.getValue());
		}
	}

	/**
	 * The POST body: multipart/form-data (text parts first) when a file was added, otherwise
	 * form-urlencoded UTF-8 with a null value sent as a bare name; null when there are no params.
	 */
	public HttpEntity getEntity() throws UnsupportedEncodingException {
		if (!fileParams.isEmpty()) {
			Charset charset = Charset.forName(UTF8);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, null, charset);
			for (Map.Entry<String, String> e : bodyParams.entrySet()) {
				entity.addPart(e.getKey(), new StringBody(e.getValue() == null ? "" : e.getValue(), charset));
			}
			for (Map.Entry<String, File> e : fileParams.entrySet()) {
				entity.addPart(e.getKey(), new FileBody(e.getValue(), "application/octet-stream"));
			}
			return entity;
		}
		if (bodyParams.isEmpty()) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : bodyParams.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), UTF8));
			if (e.getValue() != null) {
				body.append('=').append(URLEncoder.encode(e.getValue(), UTF8));
			}
		}
		StringEntity entity = new StringEntity(body.toString(), UTF8);
		entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		return entity;
	}
}
