/*
 * Stand-in for RxFFmpeg's subscriber (io.microshow.rxffmpeg): turns the run's events into
 * onProgress, onFinish and onError; dispose stops the run and reports onCancel.
 */
package io.microshow.rxffmpeg;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.disposables.Disposable;

/**
 * Requests unbounded progress items and forwards each to onProgress; completion, error and an
 * early dispose after subscribing map to onFinish, onError and onCancel, each ending the run.
 */
public abstract class RxFFmpegSubscriber implements Subscriber<RxFFmpegProgress>, Disposable {
    private Subscription subscription;
    private boolean done;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        onError(String.valueOf(t.getMessage()));
    }

    @Override
    public void onComplete() {
        done = true;
        onFinish();
    }

    @Override
    public void dispose() {
        if (!done && subscription != null) {
            done = true;
            subscription.cancel();
            onCancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return done;
    }
}
