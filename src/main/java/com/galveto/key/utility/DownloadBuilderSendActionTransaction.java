package com.galveto.key.utility;

import io.realm.Realm;

final class DownloadBuilderSendActionTransaction implements Realm.Transaction {
    private final DownloadBuilder builder;
    private final String action;

    private DownloadBuilderSendActionTransaction(DownloadBuilder builder, String action) {
        this.builder = builder;
        this.action = action;
    }

    public static Realm.Transaction create(DownloadBuilder builder, String action) {
        return new DownloadBuilderSendActionTransaction(builder, action);
    }

    @Override
    public void execute(Realm realm) {
        DownloadBuilder.sendActionInTransaction(builder, action, realm);
    }

}
