/*
 * Shows the active contacts from the default Realm in a fast-scroll list sorted by nickname, with
 * a search box that filters by nickname and a menu refresh that resyncs contacts with the server.
 * initListView builds the query and the adapter and, when a sync is due, calls
 * AndroidUtility.GetContacts with sendContantRequest as its callback. sendContantRequest uploads
 * AppParameters.sContactJsonArray and stores the contacts that come back. mFromRefresh and the
 * static AppParameters flags decide whether a sync is due, and mMenuItem and vImgMenuRefresh carry
 * the spinner from refresh to stopRefreshSpinner. setClick gates the menu actions and passes the
 * flag on to the adapter.
 */
package com.galveto.key.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.inviand.views.fastscroll.FastScrollRecyclerView;
import com.galveto.key.R;
import com.galveto.key.activities.AddContactActivity;
import com.galveto.key.adapters.ContactAdapter;
import com.galveto.key.model.UserListModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.views.HelveticaTextView;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class Contacts2Fragment extends BaseFragment implements SearchView.OnQueryTextListener {

    @BindView( R.id.fastContact  )
    FastScrollRecyclerView mRecyclerContacts;

    @BindView( R.id.txtOwnPhoneNumber  )
    HelveticaTextView mTxtOwnNumber;

    @BindView( R.id.searchView  )
    SearchView        mSearchView;

    /**
     * Set to the last selected menu item in onOptionsItemSelected; it stays null until a menu item
     * is tapped, and refresh and stopRefreshSpinner depend on it.
     */
    MenuItem mMenuItem ;

    ImageView vImgMenuRefresh;

    RealmResults<ContactModel> mContactModelResults;

    /**
     * True from refresh until the sync ends; while it is true, initListView always syncs.
     */
    boolean               mFromRefresh;

    private View vMainView;

    private boolean mClickAble = true;
    private ContactAdapter mContactAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vMainView = (inflater.inflate( R.layout.fragment_contacts, container, false ));
        ButterKnife.bind( this, vMainView );

        setHasOptionsMenu(true);

        mTxtOwnNumber.setText( UserAccount.USER_MSISND );

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnClickListener(view -> {
            mSearchView.setIconified(false);
        });

        initListView();

        return  vMainView;
    }

    private void initListView() {
        // Only contacts with isActive true are shown, ordered by nickName from A to Z.
        mContactModelResults = Realm.getDefaultInstance().where(ContactModel.class)
                .equalTo("isActive",true)
                .findAllSorted("nickName", Sort.ASCENDING);

        mContactModelResults
                .addChangeListener(element -> {
                    mContactModelResults = Realm.getDefaultInstance().where(ContactModel.class)
                            .equalTo("isActive",true)
                            .findAllSorted("nickName", Sort.ASCENDING);
                    if (getActivity() != null) {
                        mContactAdapter = new ContactAdapter(getActivity(), mContactModelResults);
                        mRecyclerContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
                        mRecyclerContacts.setAdapter(mContactAdapter);
                    }
                });

        // A sync is due when a self change is flagged, a refresh is running, or no active contact
        // is stored; otherwise GetContacts gets no callback and sendContantRequest is not reached.
        if (AppParameters.sSelfChange || mFromRefresh || mContactModelResults.isEmpty())
            AndroidUtility.GetContacts(() -> {
                sendContantRequest();
            });
        else
            AndroidUtility.GetContacts( null );

        // The adapter is built from the current results right away, without waiting for the sync
        // callback.
        mContactAdapter = new ContactAdapter(getActivity(), mContactModelResults);
        mRecyclerContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerContacts.setAdapter(mContactAdapter);
    }


    /**
     * Shows a spinning image in the selected menu item, which must already be set by
     * onOptionsItemSelected. The sync's end, whatever its outcome, stops the spinner.
     */
    public void refresh() {
        mFromRefresh = true;

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vImgMenuRefresh = (ImageView) inflater.inflate(R.layout.menu_refresh, null);


            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            rotation.setRepeatCount(Animation.INFINITE);
            vImgMenuRefresh.startAnimation(rotation);

            mMenuItem.setActionView(vImgMenuRefresh);
            // With mFromRefresh now true, this call always passes sendContantRequest to
            // GetContacts.
            initListView();


    }

    private void sendContantRequest(){
        // With an empty contact array nothing is sent, and the refresh ends at once.
        if( AppParameters.sContactJsonArray.length() > 0 ) {
            Server.Contact(getActivity(), AppParameters.sContactJsonArray.toString(), UserListModel.class, new CallBackWithModel() {
                @Override
                public void onSuccesModel(Object responseModel) {
                    UserListModel userListModel = (UserListModel) responseModel;
                    // Every returned contact is marked active and upserted in one transaction, so
                    // an existing row with the same key is overwritten rather than duplicated.
                    Realm.getDefaultInstance().executeTransaction(realm -> {
                        for (int i = 0; i < userListModel.contacts.size(); i++) {
                            ContactModel contactModel = userListModel.contacts.get(i);
                            contactModel.setActive(true);
                            realm.copyToRealmOrUpdate(contactModel);
                        }
                    });

                    // Clearing sSelfChange means the next initListView skips the sync unless a
                    // refresh is running or no active contact is stored.
                    AppParameters.sIsLoaded = true;
                    AppParameters.sSelfChange = false;

                    // The field now holds every contact, active or not, unsorted; the adapter is
                    // not rebuilt here.
                    mContactModelResults = Realm.getDefaultInstance()
                            .where(ContactModel.class)
                            .findAll();

                    // Each of the three callbacks stops the spinner and clears mFromRefresh, so a
                    // refresh ends the same way on a model reply, a status-only reply or an error.
                    stopRefreshSpinner();

                    mFromRefresh = false;

                }

                @Override
                public void onSuccesStatus() {
                    super.onSuccesStatus();
                    stopRefreshSpinner();
                    mFromRefresh = false;
                }


                @Override
                public void onError() {
                    super.onError();
                    stopRefreshSpinner();
                    mFromRefresh = false;
                }
            });
        } else {
            stopRefreshSpinner();
            mFromRefresh = false;
        }
    }

    private void stopRefreshSpinner() {
        // Only refresh installs an action view, and it sets vImgMenuRefresh first, so this guard
        // also keeps vImgMenuRefresh from being used while null.
        if (mMenuItem != null && mMenuItem.getActionView() != null ) {
            mMenuItem.getActionView().setVisibility(View.GONE);
            vImgMenuRefresh.setImageResource(0);
            mMenuItem.setActionView(null);
            vImgMenuRefresh.clearAnimation();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate( R.menu.menu_main, menu );

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stored before the switch so refresh can reach the tapped item.
        mMenuItem = item;

        switch ( item.getItemId() ) {
            case R.id.action_refresh:
                // Menu actions are ignored while setClick(false) is in force.
                if ( mClickAble )
                    refresh();

                break;

            case R.id.action_settings:
                if ( mClickAble )
                    startActivity(new Intent( getActivity() , AddContactActivity.class ));

                break;
            default:
                return super.onOptionsItemSelected( item );
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering happens on each
        // keystroke in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mContactAdapter.setFilter(filter(newText));
        return true;
    }

    /**
     * Matches any contact, active or not, whose nickName contains the text in any case, sorted A
     * to Z; for example, "an" matches both "Dan" and "ANNA".
     */
    private RealmResults<ContactModel> filter(String newText) {
        return  Realm.getDefaultInstance().where(ContactModel.class)
                .contains("nickName",newText, Case.INSENSITIVE)
                .findAllSorted("nickName", Sort.ASCENDING);
    }

    /**
     * The flag is stored for the menu checks and, if the adapter exists yet, passed on to it.
     */
    public void setClick(boolean click) {
        mClickAble = click;
        if ( mContactAdapter != null  )
            mContactAdapter.setClick(click);
    }
}
