package com.tencent.tinker.loader.hotplug.a;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.tinker.loader.b.i;

import java.lang.reflect.Field;

/**
 * Installs a message filter in front of a Handler's existing callback and restores the original
 * callback when uninstalled.
 */
public class a_2 extends c_2 {
    private Handler a;
    private b_2 b;
    private static Field c = null;

    public a_2(Handler target, b_2 filter) {
        a = target;
        b = filter;
    }

    static {
        synchronized (a_2.class) {
            if (c == null) {
                try {
                    // Any failure is swallowed, so c can stay null; a() and b(Handler.Callback)
                    // then throw on use, and c_2.c() wraps that in b_2.
                    c = i.a(Handler.class, "mCallback");
                } catch (Throwable ignored) {
                }
            }
        }
    }


    public interface b_2 {
        boolean a(Message message);
    }

    @Nullable
    protected Handler.Callback a() throws Throwable {
        return (Handler.Callback) c.get(a);
    }

    @NonNull
    protected Handler.Callback a(@Nullable Handler.Callback originCallback) throws Throwable {
        // A callback that already implements the c_2.a_2 marker is returned unchanged, so c_2.c()
        // sees the same object and skips setting it again.
        if (originCallback == null
                || !(c_2.a_2.class.isAssignableFrom(originCallback.getClass()))) {
            return new a_3(b, originCallback);
        } else {
            return originCallback;
        }
    }

    @Override
    protected void a(@Nullable Object target) throws Throwable {
        b((Handler.Callback) target);
    }

    @Override
    @Nullable
    protected Object b() throws Throwable {
        return a();
    }

    @Override
    @NonNull
    protected Object b(@Nullable Object target) throws Throwable {
        return a((Handler.Callback) target);
    }

    protected void b(@Nullable Handler.Callback targetCallback) throws Throwable {
        c.set(a, targetCallback);
    }

    /**
     * 消息监听Wrapper
     */
    private static class a_3 implements Handler.Callback, c_2.a_2 {
        private final b_2 a;
        private final Handler.Callback b;
        // 防止重入
        private volatile boolean c;

        a_3(b_2 filter, Handler.Callback callback) {
            this.a = filter;
            this.b = callback;
            c = false;
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            // The flag blocks re-entry: a nested call that reaches this callback while the filter
            // or wrapped callback is running returns false without running either.
            if (!c) {
                c = true;
                // The filter runs first; the wrapped callback runs only when the filter returns
                // false.
                handled = a.a(msg) || (b != null && b.handleMessage(msg));
                c = false;
            }
            return handled;
        }
    }


}
