package com.tencent.tinker.loader.hotplug.interceptor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Interceptor用来hook系统组件
 *
 * @param <T_TARGET> Hook目标
 */
public abstract class Interceptor<T_TARGET> {
    private volatile boolean mInstalled;
    /**
     * The target found by install(), which uninstall() puts back.
     */
    private T_TARGET mTarget;

    /**
     * 设置Hook目标
     */
    protected abstract void inject(@Nullable T_TARGET target) throws Throwable;

    /**
     * 获取Hook目标
     */
    @Nullable
    protected abstract T_TARGET fetchTarget() throws Throwable;

    @NonNull
    protected T_TARGET decorate(@Nullable T_TARGET target) throws Throwable {
        // Returning the same object makes install() treat the target as already hooked and skip
        // inject.
        return target;
    }

    /**
     * The original target is saved before hooking so uninstall() can put it back; on any failure
     * the saved target is cleared and the error is wrapped in InterceptFailedException.
     */
    public synchronized void install() throws InterceptFailedException {
        try {
            T_TARGET target = fetchTarget();
            mTarget = target;
            T_TARGET hookedTarget = decorate(target);
            // Reference comparison. On the already-hooked path the pager is still marked
            // installed, and uninstall() later injects that same object.
            if (hookedTarget != target) {
                inject(hookedTarget);
            } else {
                Log.w("Tinker.Interceptor", "target: " + target + " was already hooked.");
            }
            // Set only after inject succeeded, so a failed install leaves uninstall() doing
            // nothing.
            mInstalled = true;
        } catch (Throwable e) {
            mTarget = null;
            throw new InterceptFailedException(e);
        }
    }

    /**
     * Acts only after a successful install(), and restores the saved original even when it was
     * null.
     */
    public synchronized void uninstall() throws InterceptFailedException {
        if (mInstalled) {
            try {
                inject(mTarget);
                mTarget = null;
                mInstalled = false;
            } catch (Throwable e) {
                throw new InterceptFailedException(e);
            }
        }
    }

    /**
     * Marker that decorate implementations check to recognise their own proxies.
     */
    protected interface ITinkerHotplugProxy {

    }


}
