/*
 * Declares the app's local store: the user, terminal records, messages, trace state and two goods
 * lists. onLoad and onSave take a Context, and each returns nothing. Terminal records are updated
 * from several message entity types, from inquiry lists and from realtime results, and are read
 * back by tid or by the current switch.
 */
package com.calvilia.qiji.cache;

import android.content.Context;

import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.result.ShopGoodsResult;
import com.calvilia.qiji.net.result.TerminalInquiryResult;
import com.calvilia.qiji.net.result.TerminalRealtimeResult;
import com.calvilia.qiji.services.entity.S10;
import com.calvilia.qiji.services.entity.S3;
import com.calvilia.qiji.services.entity.S4;
import com.calvilia.qiji.services.entity.S5;
import com.calvilia.qiji.services.entity.S6;
import com.calvilia.qiji.services.entity.S8;
import com.calvilia.qiji.services.entity.S9;

import java.util.List;

public interface Cache {
	void onLoad(Context context);

	void onSave(Context context);

	User findUser();

	void updateUser(User user);

	/**
	 * With onlyIfUpdated true, null is returned while the cache has not been updated.
	 */
	List<Terminal> findTerminalAll(boolean onlyIfUpdated);

	Terminal findTerminalByTid(String tid);

	Terminal findTerminalBySwitch();

	Terminal findGoodTerminalBySwitch();

	boolean isTerminalExists(String tid);

	/**
	 * Seven overloads take one message entity type each, with no return value.
	 */
	void updateTerminals(S3 s3);

	void updateTerminals(S4 s4);

	void updateTerminals(S5 s5);

	void updateTerminals(S6 s6);

	void updateTerminals(S8 s8);

	void updateTerminals(S9 s9);

	void updateTerminals(S10 s10);

	void updateTerminals(List<TerminalInquiryResult.Terminal> terminals);

	void updateTerminalName(String tid, String name);

	void updateTerminalAddress(String tid, String address);

	void updateTerminal(TerminalRealtimeResult.Terminal rt);

	void updateTerminalLock(String tid, int status);

	void updateTerminalSwitch(String tid);

	void updateGoodTerminalSwitch(String tid);

	List<S10> findMessage();

	void startTrace(String tid);

	/**
	 * Two forms: one takes no tid, the other takes a tid.
	 */
	void stopTrace();

	void stopTrace(String tid);

	List<ShopGoodsResult.Good> findServiceGoods();

	void updateServiceGoods(ShopGoodsResult.Good good);

	/**
	 * Goods are removed by the pair of goods id and position, not by a single key.
	 */
	void removeServiceGoods(String goodsId, int position);

	void clearServiceGoods();

	/**
	 * The insurance goods list has the same four operations as the service goods list, including
	 * removal by id and position.
	 */
	List<ShopGoodsResult.Good> findInsuranceGoods();

	void updateInsuranceGoods(ShopGoodsResult.Good good);

	void removeInsuranceGoods(String goodsId, int position);

	void clearInsuranceGoods();
}
