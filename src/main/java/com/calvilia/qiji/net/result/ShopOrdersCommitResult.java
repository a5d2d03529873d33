/*
 * Holds the order the server returns once an order is placed. Gson fills Res and its list of Order
 * lines from the "res" object. Both classes also implement Parcelable, so a Res can be written
 * into an Intent or Bundle and rebuilt on another screen. A Parcel carries no field names, so
 * writeToParcel and createFromParcel must handle the fields in exactly the same order. Times
 * arrive in seconds and leave the getters in milliseconds.
 */
package com.calvilia.qiji.net.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The order just made. Res is also the entry of ShopOrdersInquiryResult, and is handed between
 * the order screens as a Parcelable.
 */
public class ShopOrdersCommitResult extends HttpResult {

	@Expose
	@SerializedName("res")
	private Res res;

	public Res getRes() {
		return res;
	}

	public static class Res implements Parcelable {

		@Expose
		@SerializedName("orders_id")
		private String id;

		@Expose
		@SerializedName("tid")
		private String tid;

		/**
		 * 0 waiting for payment, 1 not in effect, 2 in effect.
		 */
		@Expose
		@SerializedName("status")
		private int status;

		@Expose
		@SerializedName("order_title")
		private String orderTitle;

		@Expose
		@SerializedName("total_price")
		private float totalPrice;

		/**
		 * Seconds, as received; getCreateTime gives milliseconds.
		 */
		@Expose
		@SerializedName("create_time")
		private long createTime;

		@Expose
		@SerializedName("orders")
		private List<Order> orders;

		/**
		 * Rebuilds a Res in the order writeToParcel wrote it: id, tid, status, title, price, time,
		 * then the typed list. Reordering either side shifts every later value into the wrong
		 * field.
		 */
		public static final Creator<Res> CREATOR = new Creator<Res>() {
			@Override
			public Res createFromParcel(Parcel in) {
				Res res = new Res();
				res.id = in.readString();
				res.tid = in.readString();
				res.status = in.readInt();
				res.orderTitle = in.readString();
				res.totalPrice = in.readFloat();
				res.createTime = in.readLong();
				res.orders = in.createTypedArrayList(Order.CREATOR);
				return res;
			}

			@Override
			public Res[] newArray(int size) {
				return new Res[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(tid);
			dest.writeInt(status);
			dest.writeString(orderTitle);
			dest.writeFloat(totalPrice);
			dest.writeLong(createTime);
			// The list is written with its length first. A null list is written as a negative
			// length, which createTypedArrayList reads back as null rather than as an empty list.
			dest.writeTypedList(orders);
		}

		public String getId() {
			return id;
		}

		public String getTid() {
			return tid;
		}

		public int getStatus() {
			return status;
		}

		public String getOrderTitle() {
			return orderTitle;
		}

		public float getTotalPrice() {
			return totalPrice;
		}

		public long getCreateTime() {
			// Converts seconds to milliseconds, so 1,500,000,000 becomes 1,500,000,000,000; a
			// stored 0 still gives 0.
			return createTime * 1000L;
		}

		public List<Order> getOrders() {
			return orders;
		}

		public static class Order implements Parcelable {

			@Expose
			@SerializedName("name")
			private String name;

			@Expose
			@SerializedName("type_name")
			private String typeName;

			@Expose
			@SerializedName("price")
			private float price;

			/**
			 * 0 service, 1 insurance, as the goods types.
			 */
			@Expose
			@SerializedName("type")
			private int type;

			/**
			 * Order travels inside Res as a typed list, so its fields are read back in the order
			 * writeToParcel wrote them: name, type name, price, type.
			 */
			public static final Creator<Order> CREATOR = new Creator<Order>() {
				@Override
				public Order createFromParcel(Parcel in) {
					Order order = new Order();
					order.name = in.readString();
					order.typeName = in.readString();
					order.price = in.readFloat();
					order.type = in.readInt();
					return order;
				}

				@Override
				public Order[] newArray(int size) {
					return new Order[size];
				}
			};

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(name);
				dest.writeString(typeName);
				dest.writeFloat(price);
				dest.writeInt(type);
			}

			public String getName() {
				return name;
			}

			public String getTypeName() {
				return typeName;
			}

			public float getPrice() {
				return price;
			}

			public int getType() {
				return type;
			}
		}
	}

}
