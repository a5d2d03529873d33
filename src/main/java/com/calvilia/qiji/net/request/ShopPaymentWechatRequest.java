/*
 * Requests a payment for one shop order by passing this object to shopPaymentWechat. The id set
 * through setOrdersId is sent as orders_id, and the getter only reads it back.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.ShopPaymentWechatResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopPaymentWechatRequest extends HttpRequest<ShopPaymentWechatResult> {
    
    @Expose
    @SerializedName("orders_id")
    private String ordersId;
    


    public ShopPaymentWechatRequest(Context context) {
        super(context);
    }

    @Override
    protected ShopPaymentWechatResult onApi() throws Exception {
        return QijiApiManager.getApi(context).shopPaymentWechat(this);
    }


    public String getOrdersId() {
        return ordersId;
    }


    public void setOrdersId(String ordersId) {
        this.ordersId = ordersId;
    }
}
