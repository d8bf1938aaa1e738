/*
 * Sends one HTTP request per call through HttpURLConnection and reads the whole reply. GET sends
 * no body; Put and Delete send theirs only when it is not null.
 */
package torbeNix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * HTTP访问类. GET, Put and Delete send the given header fields and return the answer's body as
 * UTF-8 text with its header fields. An answer of 4xx/5xx, or an I/O failure, throws.
 */
public class torbeNixClass {
	static public httpresponseStruct GET(String url,HashMap<String,String> header,boolean redirect) throws IOException {
		return Request("GET",url,null,header,redirect);
	}
	
	static public httpresponseStruct Put(String url,String body,HashMap<String,String> header,boolean redirect) throws IOException {
		return Request("PUT",url,body,header,redirect);
	}
	
	static public httpresponseStruct Delete(String url,String body,HashMap<String,String> header,boolean redirect) throws IOException {
		return Request("DELETE",url,body,header,redirect);
	}
	
	static private httpresponseStruct Request(String method,String url,String body,HashMap<String,String> header,boolean redirect) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setRequestMethod(method);
		// When redirect is false, a 3xx reply is returned as it is, because only codes of 400 and
		// above count as errors.
		conn.setInstanceFollowRedirects(redirect);
		// 10 s to connect and 30 s per read; a timeout surfaces as an IOException from the calls
		// below.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		for (String key : header.keySet()) {
			conn.setRequestProperty(key, header.get(key));
		}
		if (body != null) {
			conn.setDoOutput(true);
			// The body must be written before getResponseCode, since asking for the response sends
			// the request.
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		if (code >= 400) {
			// The error body is never read; the exception carries only the method, URL and code.
			conn.disconnect();
			throw new IOException(method + " " + url + " : " + code);
		}
		httpresponseStruct res = new httpresponseStruct();
		// Kept as HttpURLConnection returns them, including the status line under a null key.
		res.resHeader = conn.getHeaderFields();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) != -1) {
			buf.write(b, 0, len);
		}
		in.close();
		res.result = buf.toString("UTF-8");
		return res;
	}
}
