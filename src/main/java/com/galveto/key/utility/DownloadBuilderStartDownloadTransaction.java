package com.galveto.key.utility;

import io.realm.Realm;

final class DownloadBuilderStartDownloadTransaction implements Realm.Transaction {
    private final DownloadBuilder builder;

    private DownloadBuilderStartDownloadTransaction(DownloadBuilder builder) {
        this.builder = builder;
    }

    public static Realm.Transaction create(DownloadBuilder builder) {
        return new DownloadBuilderStartDownloadTransaction(builder);
    }

    @Override
    public void execute(Realm realm) {
        DownloadBuilder.startDownloadInTransaction(builder, realm);
    }

}
