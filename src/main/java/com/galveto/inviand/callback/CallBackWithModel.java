package com.galveto.inviand.callback;

/**
 * Outcome of a request. Every method does nothing by default, so callers override only the ones
 * they need.
 */
public abstract class CallBackWithModel {

    /**
     * The reply carried data, parsed into the requested model class.
     */
    public void onSuccesModel(Object model) {
    }

    /**
     * The reply succeeded without data to parse.
     */
    public void onSuccesStatus() {
    }

    public void onError() {
    }
}
