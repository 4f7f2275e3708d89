/*
 * Declares callbacks for receiving a subscription, each result, completion or an error.
 */
package org.a;

import org.reactivestreams.Subscription;

public interface b<T> {

    void onNext(T result);

    void onComplete();

    void onError(Throwable cause);

    void onSubscribe(Subscription subscription);
}
