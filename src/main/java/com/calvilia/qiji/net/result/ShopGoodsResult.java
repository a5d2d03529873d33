/*
 * Goods list answer: each entry under "res" has goods_id, name, price and an optional desc.
 * getGoods returns null when "res" is absent.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopGoodsResult extends HttpResult {

	@Expose
	@SerializedName("res")
	private List<Good> goods;

	public List<Good> getGoods() {
		return goods;
	}

	public static class Good {

		@Expose
		@SerializedName("goods_id")
		private String goodsId;

		@Expose
		@SerializedName("name")
		private String name;

		/**
		 * A float, so a price such as 9.9 is held approximately; a missing price reads 0.
		 */
		@Expose
		@SerializedName("price")
		private float price;

		/**
		 * May be absent (null).
		 */
		@Expose
		@SerializedName("desc")
		private String desc;

		public String getGoodsId() {
			return goodsId;
		}

		public String getName() {
			return name;
		}

		public float getPrice() {
			return price;
		}

		public String getDesc() {
			return desc;
		}
	}

}
