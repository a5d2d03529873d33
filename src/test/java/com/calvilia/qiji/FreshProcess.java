package com.calvilia.qiji;

import com.calvilia.qiji.cache.CacheHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric runs the tests of a class in one JVM, but gives each its own data folder. Before
 * each test this drops what the app keeps for the life of its process (the database helper, the
 * cache, the app status), so every test starts as a new process on its own database.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        OpenHelperManager.setHelper(null);
        AppStatusManager.getInstance().setAppStatus(-1);
        try {
            Field cache = CacheHelper.class.getDeclaredField("cache");
            cache.setAccessible(true);
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
