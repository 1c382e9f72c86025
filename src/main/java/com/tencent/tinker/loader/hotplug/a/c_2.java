package com.tencent.tinker.loader.hotplug.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Interceptor用来hook系统组件
 *
 * @param <T_TARGET> Hook目标
 */
public abstract class c_2<T_TARGET> {
    private volatile boolean b;
    private T_TARGET a;

    /**
     * 设置Hook目标
     */
    protected abstract void a(@Nullable T_TARGET target) throws Throwable;

    /**
     * 获取Hook目标
     */
    @Nullable
    protected abstract T_TARGET b() throws Throwable;

    @NonNull
    protected T_TARGET b(@Nullable T_TARGET target) throws Throwable {
        return target;
    }

    /**
     * The original target is saved before hooking so d() can put it back; on any failure the saved
     * target is cleared and the error is wrapped in b_2.
     */
    public synchronized void c() throws b_2 {
        try {
            T_TARGET target = b();
            a = target;
            T_TARGET hookedTarget = b(target);
            if (hookedTarget != target) {
                a(hookedTarget);
            } else {
                Log.w("Tinker.Interceptor", "target: " + target + " was already hooked.");
            }
            b = true;
        } catch (Throwable e) {
            a = null;
            throw new b_2(e);
        }
    }

    /**
     * Acts only after a successful c(), and restores the saved original even when it was null.
     */
    public synchronized void d() throws b_2 {
        if (b) {
            try {
                a(a);
                a = null;
                b = false;
            } catch (Throwable e) {
                throw new b_2(e);
            }
        }
    }

    protected interface a_2 {

    }


}
