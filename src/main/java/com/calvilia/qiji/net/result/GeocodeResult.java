package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Baidu's reverse geocoder answer (/geocoder/v2/, output=json): status 0 and the address under
 * "result".
 */
public class GeocodeResult extends HttpResult {

	@Expose
	@SerializedName("result")
	private Result address;

	public Result getAddress() {
		return address;
	}

	public static class Result {

		@Expose
		@SerializedName("formatted_address")
		private String description;

		@Expose
		@SerializedName("pois")
		private List<Poi> pois;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public List<Poi> getPois() {
			return pois;
		}

		public static class Poi {

			@Expose
			@SerializedName("name")
			private String name;

			/**
			 * Where the point lies from the poi, e.g. "东北".
			 */
			@Expose
			@SerializedName("direction")
			private String direction;

			/**
			 * Metres from the poi.
			 */
			@Expose
			@SerializedName("distance")
			private int distance;

			public String getName() {
				return name;
			}

			public String getDirection() {
				return direction;
			}

			public int getDistance() {
				return distance;
			}
		}
	}

}
