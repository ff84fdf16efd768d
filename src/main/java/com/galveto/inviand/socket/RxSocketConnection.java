/*
 * Process-wide holder of a BehaviorSubject carrying the socket login state, seeded with false, so
 * each new subscriber first gets the latest value. Calling setObservable replaces the subject, and
 * earlier subscribers stop seeing updates.
 */
package com.galveto.inviand.socket;

import io.reactivex.subjects.BehaviorSubject;

public class RxSocketConnection {


    private static RxSocketConnection ourInstance = new RxSocketConnection();

    public static RxSocketConnection getInstance() {
        return ourInstance;
    }

    private RxSocketConnection() {
        setObservable();
    }

    private boolean isConnected;
    private BehaviorSubject<Boolean> observable;


    public BehaviorSubject<Boolean> getObservable() {
        return observable;
    }

    public void setObservable() {
        observable = BehaviorSubject.createDefault(isConnected);
    }
}
