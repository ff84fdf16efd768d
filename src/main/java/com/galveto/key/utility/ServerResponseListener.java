package com.galveto.key.utility;

import com.galveto.inviand.callback.CallBackWithModel;

/**
 * Typed form of CallBackWithModel: the parsed model goes to onSuccess, an error to onError. The
 * REST layer gives no error code, so onError gets 0.
 */
public abstract class ServerResponseListener<T> extends CallBackWithModel {

    public abstract void onSuccess(T result);

    public boolean onError(int errCode) {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccesModel(Object responseModel) {
        onSuccess((T) responseModel);
    }

    @Override
    public void onError() {
        onError(0);
    }
}
