/*
 * Supplies the retry rule for RxJava retryWhen. Each upstream error becomes a delayed timer
 * emission, which resubscribes, until the retry budget is spent; after that the error is passed
 * on.
 */
package com.cytedex.comic.api;

import rx.Observable;
import rx.functions.Func1;

import java.util.concurrent.TimeUnit;

public class RetryPolicy implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final int retryDelayMillis;
    /**
     * Never reset, so one instance allows at most maxRetries retries in total across every
     * subscription that uses it.
     */
    private int retryCount;

    public RetryPolicy(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        if (++retryCount <= maxRetries) {
                            // Switch to the backup server before retrying
                            ApiClient.API_BASE_URL = ApiClient.BACKUP_BASE_URL;
                            // The timer's emission after the delay triggers resubscription,
                            // whereas Observable.error ends the chain with that failure.
                            return Observable.timer(retryDelayMillis,
                                    TimeUnit.MILLISECONDS);
                        }
                        return Observable.error(throwable);
                    }
                });
    }
}
