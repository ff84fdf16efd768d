/*
 * Keeps a single TCP socket and exposes its connect and send steps as RxJava Observables that work
 * on the io scheduler and report on the main thread. Connecting opens the line reader and the
 * UTF-8 writer. When that completes, a JSON login with the user id, token and latest incoming
 * message id is sent. Its outcome is pushed as true or false into RxSocketConnection's shared
 * subject. Each outgoing message is written as one line.
 */
package com.galveto.inviand.socket;

import com.google.gson.Gson;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.models.SocketLoginModel;
import com.galveto.inviand.utility.UserAccount;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class RxSocket {

    String message;
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter out;

    private static RxSocket ourInstance = new RxSocket();

    /**
     * ourInstance is created eagerly, so callers normally share that one object.
     */
    public static RxSocket getInstance() {
        if (ourInstance != null)
            return ourInstance;

        ourInstance = new RxSocket();
        return ourInstance;
    }

    public Observable getConnectSocket() {

        return connectSocketObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // Runs on the main thread because observeOn comes before doOnComplete. Only
                    // incoming messages (isSend 0) are queried; the last one in the results
                    // supplies mid, and with none mid stays unset.
                    RealmResults<MessageModel> modelList = Realm.getDefaultInstance().where(MessageModel.class)
                            .equalTo("isSend", SocketKeys.MessageType.Incoming.getValue()).findAll();
                    Gson gson = new Gson();
                    SocketLoginModel loginModel = new SocketLoginModel();
                    loginModel.tt = "post.login";
                    loginModel.u = UserAccount.USER_ID;
                    loginModel.ut = UserAccount.USER_TOKEN;
                    if (modelList.size() > 0)
                        loginModel.mid = modelList.last().getServiceMessageId();
                    String jsonInString = gson.toJson(loginModel);
                    // A failed send publishes false and a completed send publishes true, so
                    // subscribers of the connection subject learn the login outcome.
                    getSendMessageObservable(jsonInString)
                            .subscribe(o -> {
                                    },
                                    throwable -> RxSocketConnection.getInstance().getObservable().onNext(false),
                                    () -> {
                                        RxSocketConnection.getInstance().getObservable().onNext(true);
                                        startSocketReader();
                                    });
                });
    }

    public void startSocketReader() {
    }

    private Observable socketReaderObservale() {
        return Observable.create((ObservableOnSubscribe<String>) e -> {
            while (true && socket.isConnected() == true) {
                message = reader.readLine();
                System.out.println(message);
                e.onNext(message);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    public Observable getSendMessageObservable(String message) {
        return sendMessageObservale(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable sendMessageObservale(String message) {
            return Observable.create(e -> {
                // PrintWriter hides IO errors; checkError flushes and reports whether any write
                // has failed, which decides between onError and onComplete.
                out.println(message);
                if (out.checkError())
                    e.onError(new Throwable("MessageCantSend"));
                else
                    e.onComplete();
            });

    }

    private Observable connectSocketObservable() {


        // Only opens the reader and the writer. On failure the socket is replaced with a new
        // unconnected Socket before the error is emitted.
        return Observable.create(e -> {
            try {
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // autoFlush is on, so each println is flushed at once. The reader uses the
                // platform default charset, while the writer uses UTF-8.
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")), true);
                e.onComplete();
            } catch (Exception ee) {
                socket = new Socket();
                e.onError(ee);
            }
        });
    }


}
