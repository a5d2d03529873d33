/*
 * Deletes one shop order, identified by the id string set through setOrdersId, and returns a plain
 * HttpResult.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopOrdersDeleteRequest extends HttpRequest<HttpResult> {

    /**
     * Annotated as orders_id, but onApi passes the string itself to shopOrdersDelete, not this
     * object.
     */
    @Expose
    @SerializedName("orders_id")
    private String ordersId;
    public ShopOrdersDeleteRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).shopOrdersDelete(ordersId);
    }
    public String getOrdersId() {
        return ordersId;
    }
    public void setOrdersId(String ordersId) {
        this.ordersId = ordersId;
    }
}
