/*
 * Holds one shared in-memory cache of the signed-in user, that user's terminals keyed by tid,
 * per-terminal trace points, pending lock-control results, and service and insurance goods lists.
 * The first getInstance call builds the cache and fills it from the database through onLoad;
 * onSave writes the user, the selected tid and all terminals back. Push messages (S3 to S10) and
 * server results change terminal entries in place and raise isUpdate, which findTerminalAll
 * checks. Terminal and user reads return clones, and every cache method is synchronized on the one
 * cache object.
 */
package com.calvilia.qiji.cache;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.db.dao.TerminalDao;
import com.calvilia.qiji.db.dao.UserDao;
import com.calvilia.qiji.db.entity.TerminalEntity;
import com.calvilia.qiji.db.entity.UserEntity;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.GeocodeRequest;
import com.calvilia.qiji.net.request.TerminalInquiryRequest;
import com.calvilia.qiji.net.result.GeocodeResult;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 缓存辅助类
 */
public class CacheHelper {

    /**
     * Volatile so that a thread outside the lock sees the cache only after the constructor and
     * onLoad have both finished.
     */
    private static volatile Cache cache;

    private CacheHelper() {

    }

    /**
     * 获取缓存实例
     *
     * @param context Context
     * @return 缓存实例
     */
    public static Cache getInstance(Context context) {
        // The first call builds the cache and loads it from the database with this context.
        // Contexts passed on later calls are ignored. The cache is published only once loaded.
        if (cache == null) {
            // Double-checked locking: the second null test inside the lock stops two threads that
            // both saw null from building two caches.
            synchronized (CacheHelper.class) {
                if (cache == null) {
                    // The instance is assigned to the shared field only after onLoad, so no caller
                    // gets a cache whose maps are still null.
                    Cache loaded = new CacheImpl();
                    loaded.onLoad(context);
                    cache = loaded;
                }
            }
        }
        return cache;
    }

    /**
     * 缓存实现类
     */
    private static class CacheImpl implements Cache {

        /**
         * Set by onLoad and then used for the terminal inquiry and geocode requests this cache
         * starts.
         */
        private Context context;

        // 缓存是否被修改，终端列表可以通过判断缓存是否被修改的状态来决定是否更新列表
        private boolean isUpdate = false;

        private User user; // 用户信息
        private Map<String, Terminal> map; // 终端列表
        private Map<String, Map<Long, LatLng>> traceMap; // 轨迹列表
        private List<S10> message; // 锁车解锁控制返回消息
        private String tid; // 当前被选中的终端
        // 服务和保险商品缓存
        private List<ShopGoodsResult.Good> serviceGoods;
        private List<ShopGoodsResult.Good> insuranceGoods;
        // 当前被选中的提供服务的终端tid
        private String goodTerminalTid;

        @Override
        public synchronized User findUser() {
            // A clone is returned, so changing it does not change the cached user; the setter
            // below is the only way to replace it.
            return user == null ? null : user.clone();
        }

        @Override
        public synchronized void updateUser(User user) {
            // A null argument keeps the current user rather than clearing it.
            this.user = user == null ? this.user : user;
        }

        @Override
        public synchronized void updateTerminals(S3 s3) {
            // Messages for a tid that is not in the map are ignored here and in the other
            // single-terminal updates below.
            if (map.containsKey(s3.getTid())) {
                Terminal entity = map.get(s3.getTid());
                entity.setTerUnread(s3.getTerUnread());
                isUpdate = true;
            }

        }

        @Override
        public synchronized void removeServiceGoods(String id, int position) {
            // The loop over a copy matches only index == position, so at most the one good at that
            // position is removed, and only if its goodsId equals id. For example, position 2 with
            // id "x" removes element 2 only when its id is "x"; a negative position removes
            // nothing.
            if (position < serviceGoods.size()) {

                List<ShopGoodsResult.Good> goodList = new ArrayList<>();
                goodList.addAll(serviceGoods);
                for (int i = 0; i < goodList.size(); i++) {
                    // Calls equals on the stored goodsId, so the stored good at that position
                    // needs a non-null id.
                    if (i == position && goodList.get(i).getGoodsId()
                            .equals(id)) {
                        serviceGoods.remove(i);
                    }
                }
            }
        }

        @Override
        public synchronized void removeInsuranceGoods(String id, int position) {
            // Same rule as removeServiceGoods, applied to the insurance list.
            if (position < insuranceGoods.size()) {
                List<ShopGoodsResult.Good> goodList = new ArrayList<>();
                goodList.addAll(insuranceGoods);
                for (int i = 0; i < goodList.size(); i++) {
                    if (i == position && goodList.get(i).getGoodsId()
                            .equals(id)) {
                        insuranceGoods.remove(i);
                    }
                }
            }

        }

        @Override
        public synchronized void clearServiceGoods() {
            serviceGoods.clear();
        }

        @Override
        public synchronized void clearInsuranceGoods() {
            insuranceGoods.clear();
        }

        @Override
        public synchronized void updateGoodTerminalSwitch(String tid) {
            // A tid that is not cached leaves the previous goods-terminal selection unchanged.
            if (map.containsKey(tid)) {
                this.goodTerminalTid = tid;
                isUpdate = true;
            }

        }

        @Override
        public synchronized Terminal findGoodTerminalBySwitch() {
            Terminal entity = null;

            // An empty map or an unset or missing tid gives null. Unlike findTerminalBySwitch, no
            // fallback terminal is chosen, and the live entry is returned rather than a clone.
            if (map.size() == 0) {
                // 不作处理

            } else if (goodTerminalTid != null && map.containsKey(goodTerminalTid)) {
                entity = map.get(goodTerminalTid);

            }

            return entity;
        }

        @Override
        public synchronized void updateServiceGoods(
                ShopGoodsResult.Good good) {
            // Duplicates are not checked; adding the same good twice stores it twice.
            serviceGoods.add(good);

        }

        @Override
        public synchronized void updateInsuranceGoods(
                ShopGoodsResult.Good good) {
            insuranceGoods.add(good);

        }

        @Override
        public synchronized List<ShopGoodsResult.Good> findServiceGoods() {
            // Returns the internal list itself rather than a copy, or null when it is empty, so
            // callers must handle null instead of an empty list.
            return serviceGoods.size() > 0 ? serviceGoods : null;
        }

        @Override
        public synchronized List<ShopGoodsResult.Good> findInsuranceGoods() {
            return insuranceGoods.size() > 0 ? insuranceGoods : null;
        }

        @Override
        public synchronized void updateTerminals(S4 s4) {
            List<S4.Operation> operations = s4.getOperations();
            for (S4.Operation operation : operations) {
                // Optype 0 deletes the terminal and its trace. Any other optype adds the tid only
                // when it is not already cached, so a repeated add does nothing.
                if (operation.getOptype() == 0) { // 删除终端
                    map.remove(operation.getTid());
                    traceMap.remove(operation.getTid());

                } else {
                    if (!map.containsKey(operation.getTid())) { // 添加终端
                        // The new entry is built only from the operation. An inquiry request is
                        // then started with no callback, and the cache lock is still held when it
                        // starts.
                        Terminal entity = new Terminal(operation);
                        map.put(operation.getTid(), entity);
                        // 异步请求终端信息
                        TerminalInquiryRequest req = new TerminalInquiryRequest(
                                context);
                        req.asyncExecute(null);
                    }
                }
            }

            // Raised even when no operation changed the map.
            isUpdate = true;
        }

        @Override
        public synchronized void updateTerminals(S5 s5) {
            if (map.containsKey(s5.getTid())) {
                Terminal entity = map.get(s5.getTid());
                entity.update(s5);
                isUpdate = true;
            }
        }

        @Override
        public synchronized void updateTerminals(S6 s6) {
            if (map.containsKey(s6.getTid())) {
                Terminal entity = map.get(s6.getTid());
                entity.update(s6);
                isUpdate = true;
            }
        }

        @Override
        public synchronized void updateTerminals(S8 s8) {
            if (map.containsKey(s8.getTid())) {
                Terminal entity = map.get(s8.getTid());
                entity.setTerUnread(s8.getTerUnread());
                isUpdate = true;
            }
        }

        @Override
        public synchronized void updateTerminals(S9 s9) {
            if (map.containsKey(s9.getTid())) {
                // A non-empty address is applied at once. An empty one starts a reverse-geocode
                // lookup, and the entry is only updated when the lookup finishes, although
                // isUpdate is raised now.
                if (s9.getAddress().length() > 0) {
                    Terminal entity = map.get(s9.getTid());
                    entity.update(s9);

                } else {
                    getAddress(s9);
                }
                isUpdate = true;
            }

            // Points are recorded only for terminals that startTrace turned on, and only when the
            // message has a usable point. The TreeMap keeps them ordered by locate time, and a
            // repeated time replaces the earlier point.
            if (traceMap.containsKey(s9.getTid())) {
                if (s9.isAvailablePoint()) {
                    Map<Long, LatLng> tracePoint = traceMap.get(s9.getTid());
                    tracePoint.put(s9.getLocateTime(), s9.getPoint());
                }
            }
        }

        @Override
        public synchronized void updateTerminals(S10 s10) {
            // Queued even when the tid is unknown, so findMessage still reports it.
            message.add(s10);

            if (map.containsKey(s10.getTid())) {
                Terminal entity = map.get(s10.getTid());
                entity.update(s10);
                isUpdate = true;
            }
        }

        @Override
        public synchronized List<S10> findMessage() {
            // Copies and then clears the queue, so each message is handed out once.
            List<S10> messages = new ArrayList<>();
            messages.addAll(message);
            message.clear();
            return messages;
        }

        @Override
        public synchronized void updateTerminals(
                List<TerminalInquiryResult.Terminal> list) {
            // One timestamp marks every terminal in this response; the sweep below treats any
            // entry without it as gone from the server.
            long editTime = System.currentTimeMillis();

            for (TerminalInquiryResult.Terminal terminal : list) {
                Terminal entity = map.get(terminal.getTid());

                if (entity == null) { // 添加终端
                    entity = new Terminal(terminal);
                    map.put(terminal.getTid(), entity);

                } else { // 更新终端
                    entity.update(terminal);
                }

                entity.setEditTime(editTime);
            }

            // Removes through the iterator so the map is not changed under the loop. For example,
            // with A and B cached and a list of A and C, A is updated, C is added, and B is
            // dropped together with its trace.
            for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext(); ) {
                Terminal entity = map.get(keys.next());
                if (entity.getEditTime() != editTime) { // 删除终端
                    keys.remove();
                    traceMap.remove(entity.getTid());
                }
            }

            // 当前被选中的终端可能被删除了
            isUpdate = true;
        }

        @Override
        public synchronized Terminal findTerminalByTid(String tid) {
            // Returns a clone, so callers cannot change the cached terminal directly.
            return map.containsKey(tid) ? map.get(tid).clone() : null;
        }

        @Override
        public synchronized Terminal findTerminalBySwitch() {
            Terminal entity = null;

            if (map.size() == 0) { // 无终端数据

            } else {
                Collection<Terminal> terminals = map.values();

                // 锁车操作超时未返回时，生成失败消息
                for (Terminal terminal : terminals) {
                    if (terminal.getLockTime() != 0) {
                        if (System.currentTimeMillis() - terminal.getLockTime() > 35000) {
                            S10 s10 = new S10();
                            s10.setEngineLock(-1);
                            s10.setTid(terminal.getTid());
                            message.add(s10);
                            terminal.setLockTime(0);
                        }
                    }
                }

                // If the selected tid is unset or no longer cached, the first terminal in
                // comparator order becomes the selection and is stored in tid.
                if (tid != null && map.containsKey(tid)) {
                    entity = map.get(tid);

                } else {
                    List<Terminal> list = new ArrayList<>();

                    for (Terminal terminal : terminals) {
                        list.add(terminal);
                    }

                    Collections.sort(list, comparator);

                    entity = list.get(0);
                    tid = entity.getTid();
                }

                if (entity != null) {
                    // The result is a clone, filled with its trace flag and trace points in key
                    // order from the trace map.
                    entity = entity.clone();
                    entity.setTrace(traceMap.containsKey(entity.getTid()));

                    if (entity.isTrace()) {
                        List<LatLng> list = new ArrayList<>();
                        list.addAll(traceMap.get(entity.getTid()).values());
                        entity.setTracePoint(list);
                    }
                }
            }

            return entity;
        }

        @Override
        public synchronized List<Terminal> findTerminalAll(boolean onlyIfUpdated) {
            List<Terminal> list = null;

            // When onlyIfUpdated is true and nothing changed, this returns null rather than a list, so
            // callers must treat null as "no change".
            if (!onlyIfUpdated || isUpdate) {
                // Calls findTerminalBySwitch only to repair a lost selection; that call can also
                // queue lock-timeout messages.
                if (tid != null && map.containsKey(tid)) {
                    // 终端选择意外丢失保护
                } else {
                    findTerminalBySwitch();
                }

                Collection<Terminal> terminals = map.values();
                list = new ArrayList<>();

                for (Terminal terminal : terminals) {
                    Terminal entity = terminal.clone();
                    // Flags are set on the clones only, so the cached entries never carry the
                    // selected state.
                    entity.setSelected(entity.getTid().equals(tid));
                    entity.setSelectedGoodTerminal(entity.getTid().equals(goodTerminalTid));
                    list.add(entity);
                }

                Collections.sort(list, comparator);
            }

            return list;
        }

        @Override
        public synchronized void updateTerminalSwitch(String tid) {
            if (map.containsKey(tid)) {
                this.tid = tid;
                isUpdate = true;
            }
        }

        @Override
        public synchronized void updateTerminalName(String tid, String name) {
            if (map.containsKey(tid)) {
                Terminal entity = map.get(tid);
                entity.setAlias(name);
                isUpdate = true;
            }
        }

        @Override
        public synchronized void updateTerminalAddress(String tid, String address) {
            if (map.containsKey(tid)) {
                Terminal entity = map.get(tid);
                entity.setAddress(address);
                isUpdate = true;
            }
        }

        @Override
        public synchronized void updateTerminalLock(String tid, int lock) {
            if (map.containsKey(tid)) {
                Terminal entity = map.get(tid);
                // The time stamp starts the 35000 ms timeout that findTerminalBySwitch checks.
                entity.setLockTime(System.currentTimeMillis());
                entity.setModifyEngine(lock);
                isUpdate = true;
            }
        }

        @Override
        public synchronized boolean isTerminalExists(String tid) {
            return map.containsKey(tid);
        }

        @Override
        public synchronized void startTrace(String tid) {
            if (map.containsKey(tid)) {
                // An existing trace is kept as it is. A new one is seeded with the terminal's
                // current point, keyed by locate time divided by 1000, if that point is usable.
                if (!traceMap.containsKey(tid)) {
                    Map<Long, LatLng> tracePoint = new TreeMap<>();
                    Terminal entity = map.get(tid);
                    if (entity.isAvailablePoint()) {
                        tracePoint.put(entity.getLocateTime() / 1000,
                                entity.getPoint());
                    }

                    traceMap.put(tid, tracePoint);
                }
            }
        }

        @Override
        public synchronized void stopTrace(String tid) {
            if (traceMap.containsKey(tid)) {
                traceMap.remove(tid);
            }
        }

        @Override
        public synchronized void stopTrace() {
            traceMap.clear();
        }

        @Override
        public synchronized void onSave(Context context) {
            // The selected tid is saved with the user. onLoad restores it into both tid and
            // goodTerminalTid.
            UserEntity userEntity = new UserEntity(user, tid);
            UserDao userDao = new UserDao(context);
            userDao.save(userEntity);

            List<TerminalEntity> entities = new ArrayList<>();
            Collection<Terminal> data = map.values();

            for (Terminal terminal : data) {
                TerminalEntity entity = new TerminalEntity(terminal);
                entities.add(entity);
            }

            TerminalDao trackerDao = new TerminalDao(context);
            trackerDao.save(entities);
        }

        @Override
        public synchronized void onLoad(Context context) {
            // Every collection is created before the database is read, so the other methods find
            // empty containers rather than null even when nothing was stored.
            this.context = context;
            user = new User();
            map = new HashMap<>();
            traceMap = new HashMap<>();
            message = new ArrayList<>();
            serviceGoods = new ArrayList<>();
            insuranceGoods = new ArrayList<>();

            UserDao userDao = new UserDao(context);
            UserEntity userEntity = userDao.load();

            if (userEntity != null) {
                user = new User(userEntity);
                tid = userEntity.getTid();
                // The goods-terminal selection starts as the same saved tid as the main selection.
                goodTerminalTid = userEntity.getTid();
            }

            TerminalDao trackerDao = new TerminalDao(context);
            List<TerminalEntity> entities = trackerDao.load();

            for (TerminalEntity entity : entities) {
                Terminal terminal = new Terminal(entity);
                map.put(entity.getTid(), terminal);
            }
        }

        /**
         * 根据经纬度获取详细地址
         *
         * @param s9 S9消息
         */
        private void getAddress(final S9 s9) {
            // The callback does not take the cache lock and looks the terminal up again when it
            // runs, because the entry may have changed or gone by then.
            HttpCallback<GeocodeResult> callback = new HttpCallback<GeocodeResult>(
                    context) {

                @Override
                public void onSuccess(GeocodeResult result) {
                    s9.setAddress(result.getAddress().getDescription());
                    Terminal entity = map.get(s9.getTid());
                    // The terminal may have been removed while the address was looked up.
                    if (entity != null) {
                        entity.update(s9);
                    }
                }

                @Override
                public void onError(String message) {
                    super.onError(message);

                    // On failure the terminal is still updated from the message, with its address
                    // left empty.
                    Terminal entity = map.get(s9.getTid());
                    if (entity != null) {
                        entity.update(s9);
                    }
                }

            };

            GeocodeRequest request = new GeocodeRequest(context);
            request.setLatitude(s9.getLatitude());
            request.setLongitude(s9.getLongitude());
            // The lookup runs in the background without a progress dialog.
            callback.setShowProgressDialog(false);
            request.asyncExecute(callback);
        }

        /**
         * 排序规则
         * 按终端状态排序，同样状态按终端名称字典序排序
         */
        final Comparator<Terminal> comparator = new Comparator<Terminal>() {

            // Orders terminals by status: 2 first, then 1, then other values, then 3, with 4 last.
            // Equal statuses are ordered by alias, which must not be null. For example, a status 3
            // terminal compared with a status 4 one gives -1, so the status 3 terminal comes
            // first.
            @Override
            public int compare(Terminal lhs, Terminal rhs) {
                int status;
                final int lStatus = lhs.getTerminalStatus();
                final int rStatus = rhs.getTerminalStatus();

                if (lStatus == rStatus) {
                    status = lhs.getAlias().compareTo(rhs.getAlias());

                } else {
                    switch (lStatus) {
                        case 1:
                            status = rStatus == 2 ? 1 : -1;
                            break;

                        case 2:
                            status = -1;
                            break;

                        case 3:
                            status = rStatus == 4 ? -1 : 1;
                            break;

                        case 4:
                            status = 1;
                            break;

                        default:
                            status = rStatus == 1 || rStatus == 2 ? 1 : -1;
                            break;
                    }
                }

                return status;
            }

        };

        @Override
        public synchronized void updateTerminal(TerminalRealtimeResult.Terminal terminal) {
            // Same add-or-update rule as the list version, but for one terminal, and nothing is
            // removed, so this stamp is not compared with any other.
            long editTime = System.currentTimeMillis();
            Terminal entity = map.get(terminal.getTid());

            if (entity == null) { // 添加终端
                entity = new Terminal(terminal);
                map.put(terminal.getTid(), entity);

            } else { // 更新终端
                entity.update(terminal);
            }

            entity.setEditTime(editTime);

            isUpdate = true;
        }

    }

}
