/*
 * Only onNext is abstract; onError and onComplete do nothing by default, so a subscriber that
 * ignores failures and completion overrides onNext alone.
 */
package com.seltalia.library.net.neterror;

/**
 * Receives the outcome of one server call made through ApiManager, on the main thread: onNext with
 * the parsed reply, then onComplete; or onError alone when the call failed (no connection, a
 * non-2xx reply, a body that does not parse). Written in Java so that subclasses may declare
 * onError's parameter nullable or non-null.
 */
public abstract class BaseSubscriber<T> {

    public abstract void onNext(T t);

    public void onError(Throwable e) {
    }

    public void onComplete() {
    }
}
