/*
 * Lists conversation sessions stored in the default Realm, one row per sessionID, and lets the
 * user filter them by contact nickname or delete a session's messages. onCreateView binds the
 * views and calls loadSessionList, which builds the live query, hands it to MessagesRealmAdapter
 * and keeps the list hidden while the query is empty. Text typed in the SearchView goes through
 * filter, which maps matching contacts to session ids and swaps the adapter's data. setClick
 * passes an enable flag to the adapter once it exists.
 */
package com.galveto.key.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.views.MessageBox;
import com.galveto.key.R;
import com.galveto.key.adapters.MessagesRealmAdapter;
import com.galveto.key.utility.KeyApplication;
import com.galveto.key.utility.OnItemLongClick;

import io.realm.Case;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class MessagesFragment extends Fragment implements OnItemLongClick,SearchView.OnQueryTextListener {
    private LinearLayoutManager mLayoutManager;
    private MessagesRealmAdapter mMessagesAdapter;
    private View mView;

    @BindView(R.id.recyMessages)
    RecyclerView mRecylerMessages;

    @BindView(R.id.searchView)
    SearchView mSearchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_messages, container, false);
        // Binding must happen before mRecylerMessages or mSearchView is used, because they stay
        // null until then.
        ButterKnife.bind(this, mView);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecylerMessages.setLayoutManager(mLayoutManager);

        // Needs the bound views and the layout manager already set; it creates mMessagesAdapter,
        // which onQueryTextChange relies on later.
        loadSessionList();

        mSearchView.setOnQueryTextListener(this);
        // Clicking anywhere on the collapsed search view expands it, not only its icon.
        mSearchView.setOnClickListener(view -> mSearchView.setIconified(false));

        return mView;
    }

    /**
     * Calls made before onCreateView has built the adapter are dropped, since mMessagesAdapter is
     * still null then.
     */
    public void setClick(boolean click) {
        if (mMessagesAdapter != null) {
            mMessagesAdapter.setClick(click);
        }
    }

    private void loadSessionList() {
        // Newest message of each session
        RealmResults<MessageModel> cacheList = Realm.getDefaultInstance()
                .where(MessageModel.class)
                .findAllSorted("localId", Sort.DESCENDING)
                .where().distinct("sessionID");

        mMessagesAdapter = new MessagesRealmAdapter(getActivity(), cacheList, this);
        // Sets the starting visibility; the listener below repeats the same check each time the
        // results change.
        mRecylerMessages.setVisibility(cacheList.size() == 0 ? View.GONE : View.VISIBLE);

        cacheList.addChangeListener(element -> mRecylerMessages
                .setVisibility(cacheList.size() == 0 ? View.GONE : View.VISIBLE));

        mRecylerMessages.setAdapter(mMessagesAdapter);

        KeyApplication keyApplication =
                (KeyApplication) getActivity().getApplication();
        // Opening the session list clears every notification posted through the application's
        // notification manager.
        keyApplication.notificationManager.cancelAll();


    }

    @Override
    public void clickedItem(String sessionId, String nickName) {

        // Each "nn" in the localized text is replaced with the contact's nickname.
        String alert = getString(R.string.delete_messages)
                .replace("nn", nickName);

        MessageBox.Show(alert, () -> {
            Realm realm = Realm.getDefaultInstance();
            // Removes every message with this sessionID in one transaction, so the session drops
            // out of the distinct list.
            realm.executeTransaction(realm1 -> {
                realm1.where(MessageModel.class)
                        .equalTo("sessionID", sessionId)
                        .findAll()
                        .deleteAllFromRealm();
            });
            // The instance opened for the deletion is closed once the transaction has finished.
            realm.close();
        }, () -> {

        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit isn't handled here; filtering already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        OrderedRealmCollection<MessageModel> filteredList = filter(newText);
        mMessagesAdapter.updateData(filteredList);
        // Returning true marks the change as handled. A null filter result, when no nickname
        // matches, leaves the list empty.
        return true;
    }

    // Sessions whose contact nickname contains the text; null when none match
    private OrderedRealmCollection<MessageModel> filter(String newText) {
        ArrayList<String> sessionArray = new ArrayList<>();
        RealmResults<ContactModel> contactModels = Realm.getDefaultInstance()
                .where(ContactModel.class)
                .contains("nickName", newText, Case.INSENSITIVE)
                .findAll();
        RealmResults<MessageModel> messageModels = Realm.getDefaultInstance()
                .where(MessageModel.class)
                .findAllSorted("localId", Sort.DESCENDING)
                .where().distinct("sessionID");
        for (ContactModel contactModel : contactModels) {
            sessionArray.add(contactModel.getSessionId());
        }
        // For example, if two contacts match with session ids "a" and "b", sessionIdArray is {"a",
        // "b"} and only rows of those two sessions are kept.
        String[] sessionIds = new String[sessionArray.size()];
        String[] sessionIdArray = sessionArray.toArray(sessionIds);
        // With no matching contact the query is skipped and null is returned.
        return sessionIdArray.length > 0 ?
                messageModels.where()
                        .in("sessionID", sessionIdArray)
                        .findAll() : null;
    }
}
