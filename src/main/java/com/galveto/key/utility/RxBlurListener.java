/*
 * Process-wide singleton holding a BehaviorSubject of the blur flag; each new subscriber
 * immediately receives the latest value, starting with false.
 */
package com.galveto.key.utility;

import io.reactivex.subjects.BehaviorSubject;

public class RxBlurListener {

    private static RxBlurListener ourInstance = new RxBlurListener();


    private boolean blurred;
    private BehaviorSubject<Boolean> observable;

    public static RxBlurListener getInstance() {
        return ourInstance;
    }

    private RxBlurListener() {


        setObservable();

    }

    public BehaviorSubject<Boolean> getObservable() {
        return observable;
    }

    /**
     * Creates a fresh subject seeded with blurred, which is never assigned and so is false.
     * Replacing the subject leaves earlier subscribers on the old one, cut off from later values.
     */
    public void setObservable() {
        observable = BehaviorSubject.createDefault(blurred);
    }
}
