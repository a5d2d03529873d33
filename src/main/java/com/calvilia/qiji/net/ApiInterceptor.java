/*
 * Adds an Accept-Encoding header asking for gzip or deflate on every outgoing request.
 */
package com.calvilia.qiji.net;

import retrofit.RequestInterceptor;

public class ApiInterceptor implements RequestInterceptor
{
	@Override
	public void intercept(RequestFacade request)
	{
		request.addHeader("Accept-Encoding", "gzip, deflate");
	}
}
