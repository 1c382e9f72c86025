package com.cytedex.comic.api;

import java.util.concurrent.TimeUnit;

public class RetryPolicy implements e.c.e_2<e.e_2<? extends Throwable>, e.e_2<?>> {
    private final int maxRetries;
    private final int retryDelayMillis;
    private int retryCount;

    public RetryPolicy(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public e.e_2<?> a(e.e_2<? extends Throwable> attempts) {
        return attempts
                .c(new e.c.e_2<Throwable, e.e_2<?>>() {
                    @Override
                    public e.e_2<?> a(Throwable throwable) {
                        if (++retryCount <= maxRetries) {
                            // Switch to the backup server before retrying
                            ApiClient.API_BASE_URL = ApiClient.BACKUP_BASE_URL;
                            return e.e_2.a(retryDelayMillis,
                                    TimeUnit.MILLISECONDS);
                        }
                        return e.e_2.b(throwable);
                    }
                });
    }
}
