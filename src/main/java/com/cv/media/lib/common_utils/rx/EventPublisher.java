package com.cv.media.lib.common_utils.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Publishes events to whoever observes it at the time; late observers miss earlier events. */
public class EventPublisher<T> {

    private final Subject<T> subject = PublishSubject.<T>create().toSerialized();

    public void publish(T event) {
        subject.onNext(event);
    }

    public Observable<T> asObservable() {
        return subject.hide();
    }
}
