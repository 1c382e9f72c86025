package com.tencent.tinker.loader.hotplug.interceptor;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.tinker.loader.shareutil.ShareReflectUtil;

import java.lang.reflect.Field;

/**
 * Installs a message filter in front of a Handler's existing callback and restores the original
 * callback when uninstalled.
 */
public class HandlerMessageInterceptor extends Interceptor {
    private Handler a;
    private MessageHandler b;
    private static Field c = null;

    public HandlerMessageInterceptor(Handler target, MessageHandler filter) {
        a = target;
        b = filter;
    }

    static {
        synchronized (HandlerMessageInterceptor.class) {
            if (c == null) {
                try {
                    // Any failure is swallowed, so c can stay null; fetchTarget() and
                    // b(Handler.Callback) then throw on use, and install() wraps that in
                    // InterceptFailedException.
                    c = ShareReflectUtil.findField(Handler.class, "mCallback");
                } catch (Throwable ignored) {
                }
            }
        }
    }


    public interface MessageHandler {
        boolean handleMessage(Message message);
    }

    @Override
    @Nullable
    protected Handler.Callback fetchTarget() throws Throwable {
        return (Handler.Callback) c.get(a);
    }

    @NonNull
    protected Handler.Callback decorate(@Nullable Handler.Callback originCallback) throws Throwable {
        // A callback that already implements the ITinkerHotplugProxy marker is returned unchanged,
        // so install() sees the same object and skips setting it again.
        if (originCallback == null
                || !(ITinkerHotplugProxy.class.isAssignableFrom(originCallback.getClass()))) {
            return new CallbackWrapper(b, originCallback);
        } else {
            return originCallback;
        }
    }

    @Override
    protected void a(@Nullable Object target) throws Throwable {
        b((Handler.Callback) target);
    }

    @Override
    @NonNull
    protected Object decorate(@Nullable Object target) throws Throwable {
        return decorate((Handler.Callback) target);
    }

    protected void b(@Nullable Handler.Callback targetCallback) throws Throwable {
        c.set(a, targetCallback);
    }

    /**
     * 消息监听Wrapper
     */
    private static class CallbackWrapper implements Handler.Callback, ITinkerHotplugProxy {
        private final MessageHandler a;
        private final Handler.Callback b;
        // 防止重入
        private volatile boolean c;

        CallbackWrapper(MessageHandler filter, Handler.Callback callback) {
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
                handled = a.handleMessage(msg) || (b != null && b.handleMessage(msg));
                c = false;
            }
            return handled;
        }
    }


}
