/*
 * Hooks a Handler by swapping its private mCallback field through reflection, so a MessageHandler
 * sees each message before the handler's own callback. The inherited install() reads the current
 * callback with fetchTarget(), wraps it with decorate() and writes the wrapper back with inject().
 * uninstall() injects the saved original again. The Field is looked up once in a static block and
 * shared by all instances.
 */
package com.tencent.tinker.loader.hotplug.interceptor;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.tinker.loader.shareutil.ShareReflectUtil;

import java.lang.reflect.Field;

public class HandlerMessageInterceptor extends Interceptor {
    private Handler mTarget;
    private MessageHandler mMessageHandler;
    private static Field sMCallbackField = null;

    public HandlerMessageInterceptor(Handler target, MessageHandler filter) {
        mTarget = target;
        mMessageHandler = filter;
    }

    static {
        synchronized (HandlerMessageInterceptor.class) {
            if (sMCallbackField == null) {
                try {
                    // Any failure is swallowed, so sMCallbackField can stay null; fetchTarget()
                    // and inject(Handler.Callback) then throw on use, and install() wraps that in
                    // InterceptFailedException.
                    sMCallbackField = ShareReflectUtil.findField(Handler.class, "mCallback");
                } catch (Throwable ignored) {
                }
            }
        }
    }


    /**
     * Returning true consumes the message. Returning false passes it on to the original callback,
     * if there is one.
     */
    public interface MessageHandler {
        boolean handleMessage(Message message);
    }

    @Override
    @Nullable
    protected Handler.Callback fetchTarget() throws Throwable {
        // Null when the handler was created without a callback; decorate() then wraps null.
        return (Handler.Callback) sMCallbackField.get(mTarget);
    }

    @NonNull
    protected Handler.Callback decorate(@Nullable Handler.Callback originCallback) throws Throwable {
        // A callback that already implements the ITinkerHotplugProxy marker is returned unchanged,
        // so install() sees the same object and skips setting it again.
        if (originCallback == null
                || !(ITinkerHotplugProxy.class.isAssignableFrom(originCallback.getClass()))) {
            return new CallbackWrapper(mMessageHandler, originCallback);
        } else {
            return originCallback;
        }
    }

    @Override
    protected void inject(@Nullable Object target) throws Throwable {
        inject((Handler.Callback) target);
    }

    /**
     * These Object overloads override the base class's erased generic methods and forward to the
     * Handler.Callback versions by casting.
     */
    @Override
    @NonNull
    protected Object decorate(@Nullable Object target) throws Throwable {
        return decorate((Handler.Callback) target);
    }

    protected void inject(@Nullable Handler.Callback targetCallback) throws Throwable {
        sMCallbackField.set(mTarget, targetCallback);
    }

    /**
     * 消息监听Wrapper
     */
    private static class CallbackWrapper implements Handler.Callback, ITinkerHotplugProxy {
        private final MessageHandler mMessageHandler;
        private final Handler.Callback mOrigCallback;
        // 防止重入
        private volatile boolean mIsInHandleMethod;

        CallbackWrapper(MessageHandler filter, Handler.Callback callback) {
            this.mMessageHandler = filter;
            this.mOrigCallback = callback;
            mIsInHandleMethod = false;
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            // If handleMessage() is re-entered on the same wrapper while a call is still in
            // progress, the nested call handles nothing and returns false.
            if (!mIsInHandleMethod) {
                mIsInHandleMethod = true;
                // Short-circuits, so the original callback runs only when the filter returns
                // false. A false result from both lets Handler fall back to its own
                // handleMessage(Message).
                handled = mMessageHandler.handleMessage(msg)
                        || (mOrigCallback != null && mOrigCallback.handleMessage(msg));
                mIsInHandleMethod = false;
            }
            return handled;
        }
    }


}
