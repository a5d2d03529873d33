/*
 * Lists shop goods of one type by passing the int type straight to shopGoods; type is 0 unless
 * setType is called.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.ShopGoodsResult;

public class ShopGoodsRequest extends HttpRequest<ShopGoodsResult> {
    private int type;

    public ShopGoodsRequest(Context context) {
        super(context);
    }

    @Override
    protected ShopGoodsResult onApi() throws Exception {
        return QijiApiManager.getApi(context).shopGoods(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Adds nothing to the base parse step, which it calls unchanged.
     */
    @Override
    protected void onParse(ShopGoodsResult result) {
        super.onParse(result);

    }
}
