/*
 * Collects integer ids through addNid and passes the request itself to the unread API call, so the
 * exposed nids set is the data that call receives.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Set;

public class UnreadRequest extends HttpRequest<HttpResult> {
	
	/**
	 * A HashSet, so adding the same id twice keeps one copy, and iteration order need not match
	 * the order of addNid calls.
	 */
	@Expose
	private Set<Integer> nids = new HashSet<Integer>();

	public UnreadRequest(Context context) {
		super(context);
	}

	@Override
	protected HttpResult onApi() throws Exception {
		return QijiApiManager.getApi(context).unread(this);
	}
	
	public void addNid(int nid) {
		nids.add(nid);
	}

}
