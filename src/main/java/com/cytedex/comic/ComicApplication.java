/*
 * Sets up crash reporting and push messaging in every process. In the main process only, it also
 * binds the download service, opens the database, starts Fresco, registers activity analytics,
 * records screen metrics and runs ad setup. It tells which process it is in by reading
 * /proc/<pid>/cmdline and comparing that name with the package name. Other classes read the static
 * screen values, the shared instance and the lazily built HTTP client. Through the instance they
 * also reach the bound download service and the storage root document.
 */
package com.cytedex.comic;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import okhttp3.OkHttpClient;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobads.AppActivity;
import com.baidu.mobads.f_2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.cytedex.comic.core.StorageHelper;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.util.Preferences;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ComicApplication extends MultiDexApplication {
    /**
     * These are filled by initScreenMetrics() in the main process only, so they stay 0 in other
     * processes and until onCreate() has reached that step.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int columnWidth;
    public static int columnHeight;
    public static int pixelCount;
    /**
     * Assigned only in the main-process branch of onCreate(), after DatabaseMaster and Fresco are
     * initialized. It stays null in every other process.
     */
    public static ComicApplication instance;
    static {
        // Runs when the class loads, before any activity inflates a layout, so AppCompat can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static OkHttpClient httpClient;
    private DocumentFile rootDocument;
    private ServiceConnection connection;
    private DownloadService.DownloadBinder downloadBinder;

    /**
     * Logs each lifecycle step and reports page views to MobclickAgent. It is registered only in
     * the main process.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Logger.debug("ComicApplication", "onActivityCreated %S", activity.getClass().getSimpleName());
                    // Counts each creation twice: once per activity class (the "IPV_" prefix) and
                    // once in the overall total ("TIPV").
                    MobclickAgent.onEvent(activity, "IPV_" + activity.getClass().getSimpleName());
                    MobclickAgent.onEvent(activity, "TIPV");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Logger.debug("ComicApplication", "onActivityDestroyed %S", activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Logger.debug("ComicApplication", "onActivityPaused %S", activity.getClass().getSimpleName());
                    // Closes the page that onActivityResumed() opened, using the same simple class
                    // name, so start and end calls pair up.
                    MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
                    MobclickAgent.onPause(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Logger.debug("ComicApplication", "onActivityResumed %S", activity.getClass().getSimpleName());
                    MobclickAgent.onPageStart(activity.getClass().getSimpleName());
                    MobclickAgent.onResume(activity);
                    MobclickAgent.onEvent(activity, "PV_" + activity.getClass().getSimpleName());
                    MobclickAgent.onEvent(activity, "TPV" + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Logger.debug("ComicApplication", "onActivitySaveInstanceState %S", activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Logger.debug("ComicApplication", "onActivityStarted %S", activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Logger.debug("ComicApplication", "onActivityStopped %S", activity.getClass().getSimpleName());
                }
            };

    public static OkHttpClient getHttpClient() {
        // Built on the first call and reused afterwards. Connecting and reading may each wait up
        // to 240 seconds.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(240L, TimeUnit.SECONDS)
                    .readTimeout(240L, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by a NUL byte; trim() strips it, so
            // "com.cytedex.comic\0" becomes "com.cytedex.comic". An empty line is returned as is, and
            // any read failure returns null.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String name = reader.readLine();
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }
            return name;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        // Reached only after an exception has been caught above.
        return null;
    }

    public static final void startActivitySafely(Context context, Intent intent) {
        context.startActivity(intent);
    }

    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reports are uploaded only from the process that isMainProcess() accepts.
        strategy.setUploadProcess(isMainProcess());
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false, strategy);
        // Allows upgrade prompts to appear on MainActivity.
        Beta.canShowUpgradeActs.add(MainActivity.class);
    }

    private boolean isMainProcess() {
        String pkg = getPackageName();
        String processName = readProcessName(android.os.Process.myPid());
        // An unreadable process name counts as the main process, so main-process setup still runs;
        // a name like "com.cytedex.comic:remote" does not match.
        return processName == null || processName.equals(pkg);
    }

    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // For a 1080x1920 screen, columnWidth is 1080 / 3 = 360, and columnHeight is 360 * 1920 /
        // 1080 = 640. That is a third of the width at the screen's own aspect ratio.
        columnWidth = screenWidth / 3;
        // Multiplying before dividing keeps integer precision. Dividing first would truncate 1920
        // / 1080 to 1.
        columnHeight = columnWidth * screenHeight / screenWidth;
        // Twice the screen's pixel area: 1080 * 2 * 1920 = 4147200 for a 1080x1920 screen.
        pixelCount = metrics.widthPixels * 2 * metrics.heightPixels;
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    private void initAds() {
        // Baidu mobads setup
        f_2.a(this);
        AppActivity.a(AppActivity.a_2.a);
        com.baidu.mobads.a_2.a(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate(), so classes in secondary dex files can be loaded by the time
        // setup code uses them.
        MultiDex.install(this);
    }

    /**
     * Resolved on first use from the storage choice saved in Preferences. Calling
     * initRootDocument() again re-reads that choice and replaces the cached result.
     */
    public DocumentFile getRootDocument() {
        if (rootDocument == null) {
            initRootDocument();
        }
        return rootDocument;
    }

    /**
     * Null until onServiceConnected() runs, which happens asynchronously after bindService(). It
     * is always null outside the main process.
     */
    public DownloadService.DownloadBinder getDownloadBinder() {
        return downloadBinder;
    }

    public void initRootDocument() {
        rootDocument = StorageHelper.getStorageRoot(this, Preferences.getInstance(this).getStorage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Bugly and JPush start in every process; everything inside the isMainProcess() block runs
        // only in the main one.
        initBugly();
        initJPush();
        Logger.enabled = false;
        if (isMainProcess()) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    downloadBinder = ((DownloadService.DownloadBinder) service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            // BIND_AUTO_CREATE starts DownloadService if it is not already running and keeps it
            // alive while bound.
            bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
            DatabaseMaster.instance().init(this);
            Fresco.initialize(this);
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
            instance = this;
            initScreenMetrics();
            initAds();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the binding made in onCreate(). Android calls onTerminate() only in emulated
        // environments, not on real devices.
        unbindService(connection);
    }
}
