/*
 * A Volley POST whose body is built in memory: a part for each file of the map, named by its key
 * and typed image/jpeg, then the JSON string as the "quiz" part, then the closing boundary.
 * getBodyContentType announces the same boundary constant. The answer is decoded with the charset
 * from its headers and handed to the listener; errors go to the error listener passed to the
 * superclass.
 */
package com.bravilin.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A POST of files and one JSON part, named "quiz", as multipart/form-data. The answer is
 * delivered as a string.
 */
public class MultipartRequest extends Request<String> {

	public static final String JSON_PART_NAME = "quiz";
	/**
	 * Made once when the class loads and shared by every request; it must not occur inside any
	 * part's bytes.
	 */
	private static final String BOUNDARY = "BraviLinBoundary" + System.currentTimeMillis();
	/**
	 * Multipart lines end with CRLF, not a bare newline.
	 */
	private static final String LINE_END = "\r\n";

	private final Map<String, File> mFiles;
	private final String mJsonContent;
	private final Response.Listener<String> mListener;

	public MultipartRequest(String url, Map<String, File> files,
			String jsonContent, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mFiles = files;
		mJsonContent = jsonContent;
		mListener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// Parts follow the iteration order of the given map.
			for (Map.Entry<String, File> file : mFiles.entrySet()) {
				writePart(body, "Content-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName() + "\"",
						"image/jpeg", readFile(file.getValue()));
			}
			writePart(body, "Content-Disposition: form-data; name=\"" + JSON_PART_NAME + "\"",
					"application/json; charset=utf-8", mJsonContent.getBytes("UTF-8"));
			// The closing delimiter is the boundary followed by two hyphens.
			body.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
		} catch (IOException e) {
			// getBody cannot throw IOException, so a missing or unreadable file surfaces as an
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
		return body.toByteArray();
	}

	private static byte[] readFile(File file) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		// The whole file is read into memory in chunks of 8 KB.
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1;) {
			content.write(buffer, 0, read);
		}
		in.close();
		return content.toByteArray();
	}

	private static void writePart(ByteArrayOutputStream body, String disposition,
			String contentType, byte[] content) throws IOException {
		// A part reads "--boundary", CRLF, the disposition, CRLF, "Content-Type: type", a blank
		// line, the bytes, then the CRLF written below.
		body.write(("--" + BOUNDARY + LINE_END + disposition + LINE_END + "Content-Type: "
				+ contentType + LINE_END + LINE_END).getBytes("UTF-8"));
		body.write(content);
		body.write(LINE_END.getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String answer;
		try {
			// The charset comes from the Content-Type header, or Volley's default when the header
			// names none.
			answer = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know falls back to the platform default.
			answer = new String(response.data);
		}
		return Response.success(answer, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
