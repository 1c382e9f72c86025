package com.cytedex.comic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RecommendApiClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.favorite.DownloadStore;
import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.favorite.HistoryStore;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.util.Preferences;
import com.cytedex.stub.server.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * What the device and the network give the app in the tests: the stand-in content server on
 * 127.0.0.1 behind the app's base URLs, a signed package, fresh singletons and database per test,
 * and a main looper that runs until a condition holds.
 */
public final class TestSupport {

    public static String baseUrl;

    private TestSupport() {
    }

    /** Call first in each test's @Before. */
    public static void setUp() throws Exception {
        baseUrl = "http://127.0.0.1:" + ContentServer.start(0) + "/";
        // All three base URLs point at the same local server.
        ApiClient.API_BASE_URL = baseUrl;
        ApiClient.BACKUP_BASE_URL = baseUrl;
        RecommendApiClient.RECOMMEND_BASE_URL = baseUrl;
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The package gets one signature, so reading the app's signatures yields a non-empty
        // array.
        info.signatures = new Signature[] {new Signature("0a0b0c")};
        // Robolectric keeps statics between tests: every singleton starts again on this test's app.
        for (Class<?> c : new Class<?>[] {DatabaseMaster.class, FavoriteStore.class, HistoryStore.class,
                TaskStore.class, DownloadStore.class, Preferences.class, EventBus.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields of the class's own type, the singleton instance, are cleared;
                // other statics keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Initialised after the reset so the database opens on this test's application.
        DatabaseMaster.instance().init(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (and waits for background work) until the condition holds, or fails. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // 15 s deadline.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs every task queued on the main looper; the sleep below gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            // A null result counts as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
