/*
 * Calls shopOauthWechat with the order id string set through setOrdersId and returns its result.
 * The field carries no Gson annotations and is passed only as the call argument.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.ShopOauthWechatResult;

public class ShopOauthWechatRequest extends HttpRequest<ShopOauthWechatResult> {

    private String ordersId;
    public ShopOauthWechatRequest(Context context) {
        super(context);

    }

    @Override
    protected ShopOauthWechatResult onApi() throws Exception {
        return QijiApiManager.getApi(context).shopOauthWechat(ordersId);
    }

    public String getOrdersId() {
        return ordersId;
    }

    public void setOrdersId(String ordersId) {
        this.ordersId = ordersId;
    }
}
