/*
 * Parses the list of goods types from the "res" array, each a numeric type with its display name;
 * these are the same codes as the type of each order line.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopTypeResult extends HttpResult {

	@Expose
	@SerializedName("res")
	private List<Type> types;

	public List<Type> getTypes() {
		return types;
	}

	public static class Type {

		/**
		 * 0 service, 1 insurance.
		 */
		@Expose
		@SerializedName("type")
		private int type;

		@Expose
		@SerializedName("name")
		private String name;

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}
	}

}
