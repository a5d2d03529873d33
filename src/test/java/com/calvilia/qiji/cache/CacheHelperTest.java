/*
 * Tests the Cache that CacheHelper holds. Before each test, two terminals are written through
 * TerminalDao and the cache is rebuilt from the database. Tests then feed it push packets and
 * check which terminal fields each packet changes and which it leaves alone. Persistence is
 * checked by saving with onSave and then clearing CacheHelper's static field by reflection, so
 * that getInstance has to build a new Cache. The database and that static field are the only state
 * the tests share, so seedTerminals has to run before every test.
 */
package com.calvilia.qiji.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.db.dao.TerminalDao;
import com.calvilia.qiji.db.entity.TerminalEntity;
import com.calvilia.qiji.services.entity.S10;
import com.calvilia.qiji.services.entity.S3;
import com.calvilia.qiji.services.entity.S4;
import com.calvilia.qiji.services.entity.S5;
import com.calvilia.qiji.services.entity.S6;
import com.calvilia.qiji.services.entity.S8;
import com.calvilia.qiji.services.entity.S9;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache as the app uses it: loaded from and saved to the database, and changed by the push
 * packets S3 to S10, parsed from JSON as SHandler parses them.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private Context context;
    private Cache cache;

    /** Drops the cache, as a new process would, so the next getInstance loads from the database. */
    private Cache reload() throws Exception {
        // The field is static, so set takes null as its object. Without this reset, getInstance
        // would return the Cache already in memory, and a reload would prove nothing about what
        // was saved.
        Field field = CacheHelper.class.getDeclaredField("cache");
        field.setAccessible(true);
        field.set(null, null);
        return CacheHelper.getInstance(context);
    }

    @Before
    public void seedTerminals() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each seeded terminal has alias "车" plus its tid, sn "SN" plus its tid, an empty address
        // and pbat 50. Later asserts compare against these values, for example pbat 50 and alias
        // 车T1.
        List<TerminalEntity> entities = new ArrayList<>();
        for (String tid : new String[]{"T1", "T2"}) {
            TerminalEntity entity = new TerminalEntity();
            entity.setTid(tid);
            entity.setAlias("车" + tid);
            entity.setSn("SN" + tid);
            entity.setAddress("");
            entity.setPbat(50);
            entities.add(entity);
        }
        new TerminalDao(context).save(entities);
        // Reloading after the save means each test's cache comes from the database and not from a
        // cache left in memory by an earlier test in the same process.
        cache = reload();
    }

    private Terminal t1() {
        // Returns null once T1 is no longer cached, as after an S4 removal.
        return cache.findTerminalByTid("T1");
    }

    private <T> T packet(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    @Test
    public void savedUserAndSelectionAreFoundAfterReload() throws Exception {
        // With no user saved yet, the cache still returns a User, and its account and password are
        // empty strings rather than null.
        User user = cache.findUser();
        assertEquals("", user.getAccount());
        assertEquals("", user.getPassword());

        user.setAccount("13800000000");
        user.setPassword("secret");
        user.setNickName("小明");
        cache.updateUser(user);
        cache.updateTerminalSwitch("T2");
        // The user and the selection of T2 are expected to survive the reload only because onSave
        // runs first.
        cache.onSave(context);

        Cache loaded = reload();
        User found = loaded.findUser();
        assertEquals("13800000000", found.getAccount());
        assertEquals("secret", found.getPassword());
        assertEquals("小明", found.getNickName());
        assertEquals("T2", loaded.findTerminalBySwitch().getTid());
        assertEquals(2, loaded.findTerminalAll(false).size());
    }

    @Test
    public void s3AndS8SetTheUnreadCount() {
        // S3 sets the unread count to 5. S8 carrying 0 then brings it back to 0, so S8 overwrites
        // the count even with zero instead of ignoring it.
        cache.updateTerminals(packet("{\"tid\":\"T1\",\"category\":2,\"ter_unread\":5}", S3.class));
        assertEquals(5, t1().getTerUnread());
        cache.updateTerminals(packet("{\"tid\":\"T1\",\"ter_unread\":0}", S8.class));
        assertEquals(0, t1().getTerUnread());
    }

    @Test
    public void s4RemovesAndAddsTerminals() {
        // Operation type 0 removes T1 and type 1 adds T3. The packet gives T3 no alias, so its
        // alias is expected to be its sn, SN3, and it is expected to be a starter because it
        // carries a soft_version.
        cache.updateTerminals(packet("{\"operations\":[{\"optype\":0,\"tid\":\"T1\"},"
                + "{\"optype\":1,\"tid\":\"T3\",\"sn\":\"SN3\",\"soft_version\":\"AE1\"}]}", S4.class));
        assertNull(t1());
        Terminal added = cache.findTerminalByTid("T3");
        assertEquals("SN3", added.getAlias());
        assertTrue(added.isStarter());
        // restored from the database, which keeps no version
        assertTrue(!cache.findTerminalByTid("T2").isStarter());
    }

    @Test
    public void s5AndS6ChangeOnlyTheFieldsTheyCarry() {
        // S5 carries only engine_lock and S6 only terminal_icon. Pbat 50 and alias 车T1 must still
        // hold their seeded values, so a field missing from a packet must not be reset to a
        // default.
        cache.updateTerminals(packet("{\"tid\":\"T1\",\"engine_lock\":1}", S5.class));
        cache.updateTerminals(packet("{\"tid\":\"T1\",\"terminal_icon\":2}", S6.class));
        assertEquals(1, t1().getEngineLock());
        assertEquals(50, t1().getPbat());
        assertEquals(2, t1().getTerminalIcon());
        assertEquals("车T1", t1().getAlias());
    }

    @Test
    public void s9MovesTheTerminal() {
        S9 s9 = packet("{\"tid\":\"T1\",\"address\":\"北京市\",\"alert_time\":1500000000,\"pbat\":80}", S9.class);
        // SHandler converts the raw coordinates before the cache gets the packet
        s9.setLatitude(40.0);
        s9.setLongitude(116.0);
        cache.updateTerminals(s9);
        assertEquals(40.0, t1().getLatitude(), 0);
        assertEquals("北京市", t1().getAddress());
        // alert_time arrives in seconds and locate time is kept in milliseconds: 1500000000 × 1000
        // = 1500000000000.
        assertEquals(1500000000000L, t1().getLocateTime());
        assertEquals(80, t1().getPbat());
    }

    @Test
    public void s10AnswersThePendingLock() {
        // A lock is first marked as pending on T1. The S10 reply then has to set engine_lock to 1,
        // clear lockTime to 0 and leave itself in the message list that findMessage returns.
        cache.updateTerminalLock("T1", 1);
        cache.updateTerminals(packet("{\"tid\":\"T1\",\"engine_lock\":1,\"status\":0}", S10.class));
        assertEquals(1, t1().getEngineLock());
        assertEquals(0, t1().getLockTime());
        assertEquals("T1", cache.findMessage().get(0).getTid());
    }

    @Test
    public void packetsForAnUnknownTerminalChangeNothing() {
        // Every packet type is sent for T9, which the cache does not hold. None of them may create
        // T9, and T1 must keep its seeded values, so an update has to touch only the terminal its
        // tid names.
        cache.updateTerminals(packet("{\"tid\":\"T9\",\"ter_unread\":5}", S3.class));
        cache.updateTerminals(packet("{\"tid\":\"T9\",\"engine_lock\":1,\"pbat\":1}", S5.class));
        cache.updateTerminals(packet("{\"tid\":\"T9\",\"alias\":\"x\"}", S6.class));
        cache.updateTerminals(packet("{\"tid\":\"T9\",\"ter_unread\":5}", S8.class));
        cache.updateTerminals(packet("{\"tid\":\"T9\",\"address\":\"\",\"pbat\":1}", S9.class));
        cache.updateTerminals(packet("{\"tid\":\"T9\",\"engine_lock\":1}", S10.class));
        assertNull(cache.findTerminalByTid("T9"));
        assertEquals(2, cache.findTerminalAll(false).size());
        Terminal t1 = t1();
        assertEquals(0, t1.getTerUnread());
        assertEquals(0, t1.getEngineLock());
        assertEquals(50, t1.getPbat());
        assertEquals("车T1", t1.getAlias());
    }
}
