/*
 * Order request that passes itself as the body of shopOrdersCommit, sending tid and the cart under
 * the keys tid and cart. The cart is a list of Cart entries, each a goods_id and a count. Both
 * setters must run before the request does, because onApi reads the fields as they are at that
 * moment.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Passed whole to shopOrdersCommit: the terminal the goods are for and the cart, one entry per
 * goods id with its count.
 */
public class ShopOrdersCommitRequest extends HttpRequest<ShopOrdersCommitResult> {

    @Expose
    @SerializedName("tid")
    private String tid;
    @Expose
    @SerializedName("cart")
    private List<Cart> cart;

    public ShopOrdersCommitRequest(Context context) {
        super(context);
    }

    @Override
    protected ShopOrdersCommitResult onApi() throws Exception {
        return QijiApiManager.getApi(context).shopOrdersCommit(this);
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * The list is kept as given, so changes to it before the call are still sent.
     */
    public void setCart(List<Cart> cart) {
        this.cart = cart;
    }

    /**
     * One cart line; count defaults to 0 when setCount is never called, e.g. goods_id "g1" with
     * count 2 orders two of g1.
     */
    public static class Cart {

        @Expose
        @SerializedName("goods_id")
        private String goodsId;
        @Expose
        @SerializedName("count")
        private int count;

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

}
