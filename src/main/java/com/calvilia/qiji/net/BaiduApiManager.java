/*
 * Holds one process-wide REST client for a map geocoding service. It is built eagerly when the
 * class loads and shared through getApi, using the same converter, client and interceptor setup as
 * the app's main API, with logging off.
 */
package com.calvilia.qiji.net;

import com.calvilia.qiji.net.result.GeocodeResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class BaiduApiManager
{
	static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	static final ApiConverter apiConverter = new ApiConverter(gson);

	static final RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint("http://api.map.baidu.com")
			.setLogLevel(RestAdapter.LogLevel.NONE)
			.setConverter(apiConverter)
			.setClient(new ApiClient())
			.setRequestInterceptor(new ApiInterceptor())
			.build();
	static final BaiduApi baiduApi = restAdapter.create(BaiduApi.class);
	
	private BaiduApiManager()
	{
	}
	
	public static BaiduApi getApi()
	{
		return baiduApi;
	}

	public interface BaiduApi
	{
		/**
		 * Blocking call; the four query parameters are sent as given and the reply is parsed into
		 * GeocodeResult.
		 */
		@GET("/geocoder/v2/")
		public GeocodeResult geocode(@Query("ak") String ak, @Query("location") String location, @Query("output") String output, @Query("pois") int pois);
	}
}
