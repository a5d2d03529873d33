/*
 * Retrofit UrlConnectionClient that sends stored cookies with each request and records the cookies
 * each response sets. It also wraps gzip or deflate response bodies in a stream that inflates
 * them. Cookies live in this instance's map, which is read and written only through synchronized
 * methods, so concurrent calls share one consistent set.
 */
package com.calvilia.qiji.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedInput;

/**
 * Keeps the cookies the server sets (the session that login opens) and sends them on every later
 * call of this client; a new client (QijiApiManager.clean) starts without them. Bodies sent with
 * Content-Encoding gzip or deflate, which ApiInterceptor asks for, are inflated.
 */
public class ApiClient extends UrlConnectionClient
{
	/**
	 * Insertion order is kept, so the Cookie header lists cookies in the order they were first
	 * set; setting a cookie again keeps its place.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	@Override
	public Response execute(Request request) throws IOException
	{
		// Headers are copied into a new list and a new Request is built, so the caller's request
		// is never changed.
		List<Header> headers = new ArrayList<Header>(request.getHeaders());
		String cookie = getCookie();
		if (cookie != null)
			headers.add(new Header("Cookie", cookie));

		Response response = super.execute(new Request(request.getMethod(), request.getUrl(), headers, request.getBody()));

		String encoding = null;
		for (Header header : response.getHeaders()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName()))
				setCookie(header.getValue());
			else if ("Content-Encoding".equalsIgnoreCase(header.getName()))
				encoding = header.getValue().trim().toLowerCase();
		}

		TypedInput body = response.getBody();
		// Bodies with no encoding or another encoding are returned unchanged.
		if (body == null || !("gzip".equals(encoding) || "deflate".equals(encoding)))
			return response;
		// Status, reason and headers are kept as received, including Content-Encoding; only the
		// body stream is replaced.
		return new Response(response.getUrl(), response.getStatus(), response.getReason(),
				response.getHeaders(), new InflatedInput(body, encoding));
	}

	private synchronized String getCookie()
	{
		// Null rather than "" so no Cookie header is added when nothing is stored.
		if (cookies.isEmpty())
			return null;
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (builder.length() > 0)
				builder.append("; ");
			// Cookies {a=1, b=2} give the header value "a=1; b=2".
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}

	/**
	 * "name=value; Path=/" keeps name=value; an empty value drops the cookie.
	 */
	private synchronized void setCookie(String setCookie)
	{
		// Attributes after the first ';' are dropped, e.g. "sid=abc; Path=/" keeps "sid=abc".
		String pair = setCookie.split(";", 2)[0];
		int eq = pair.indexOf('=');
		// A part with no '=' or with an empty name is ignored.
		if (eq <= 0)
			return;
		String name = pair.substring(0, eq).trim();
		String value = pair.substring(eq + 1).trim();
		// "sid=; Path=/" removes sid from the map, so it is no longer sent.
		if (value.length() == 0)
			cookies.remove(name);
		else
			cookies.put(name, value);
	}

	private static class InflatedInput implements TypedInput
	{
		private final TypedInput body;
		private final String encoding;

		InflatedInput(TypedInput body, String encoding)
		{
			this.body = body;
			this.encoding = encoding;
		}

		@Override
		public String mimeType()
		{
			return body.mimeType();
		}

		@Override
		public long length()
		{
			// -1 because the inflated size is unknown; the received length is the compressed size.
			return -1;
		}

		@Override
		public InputStream in() throws IOException
		{
			// Each call opens a new inflating stream over body.in(); deflate is read as
			// zlib-wrapped data, which InflaterInputStream expects by default.
			return "gzip".equals(encoding) ? new GZIPInputStream(body.in()) : new InflaterInputStream(body.in());
		}
	}
}
