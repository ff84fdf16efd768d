/*
 * Shows the contacts stored in Realm in a fast-scroll list sorted by nickName, with a search box
 * that filters by nickName, and keeps those contacts in sync with the server. initListView queries
 * the active contacts and registers a change listener that rebuilds the adapter whenever stored
 * contacts change. It then picks a sync path from AppParameters.sSelfChange, fromRefresh and
 * whether the local list is empty: it asks for READ_CONTACTS on API 23+, reads device contacts
 * through AndroidUtility.GetContacts, and sends them with sendContantRequest, or on some denials
 * fetches the server list with getServiceContacts. Server results are upserted into Realm, which
 * triggers the change listener and redraws the list. refresh sets fromRefresh and puts a spinning
 * icon in the menu item, and each server outcome removes it and clears the flag.
 */
package com.galveto.key.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.inviand.views.fastscroll.FastScrollRecyclerView;
import com.galveto.key.R;
import com.galveto.key.adapters.ContactAdapter;
import com.galveto.key.model.UserListModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.views.HelveticaTextView;

import java.util.ArrayList;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class ContactsFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    private FastScrollRecyclerView recyclerContact;
    private SearchView searchView;
    private HelveticaTextView txtOwnPhoneNumber;
    private ContactAdapter contactAdapter;
    private View view;
    /**
     * Live results of active contacts that the adapter reads; the change listener and the server
     * callbacks replace this reference.
     */
    RealmResults<ContactModel> contactModelResults;
    /**
     * Set by refresh and cleared when a server call ends; while true, initListView syncs even if
     * local contacts exist.
     */
    boolean fromRefresh;
    /**
     * The menu item and spinning view set up by refresh; stopRefreshSpinner does nothing until
     * refresh has set menuItem.
     */
    MenuItem menuItem;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts, container, false);

        recyclerContact = view.findViewById(R.id.fastContact);
        searchView = view.findViewById(R.id.searchView);
        txtOwnPhoneNumber = view.findViewById(R.id.txtOwnPhoneNumber);
        // Shows the user's own number from UserAccount.USER_MSISND at the top of the list.
        txtOwnPhoneNumber.setText(UserAccount.USER_MSISND);
        searchView.setOnQueryTextListener(this);
        // A tap anywhere on the search view expands it for typing, not only a tap on its icon.
        searchView.setOnClickListener((v) -> {
            searchView.setIconified(false);
        });
        initListView();
        return view;
    }

    private void initListView() {
        // Only rows with isActive true are shown, in ascending nickName order.
        contactModelResults = Realm.getDefaultInstance().where(ContactModel.class).equalTo("isActive", true).findAllSorted("nickName", Sort.ASCENDING);
        // Rebuild the list whenever the stored contacts change
        contactModelResults.addChangeListener(element -> {
            // The listener runs the same query again and builds a new adapter; the getActivity
            // check skips this once the fragment is detached.
            contactModelResults = Realm.getDefaultInstance().where(ContactModel.class).equalTo("isActive", true).findAllSorted("nickName", Sort.ASCENDING);
            if (getActivity() != null) {
                contactAdapter = new ContactAdapter(getActivity(), contactModelResults);
                recyclerContact.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerContact.setAdapter(contactAdapter);
            }
        });
        // While sSelfChange is set, device contacts are read and sent; a denied permission does
        // nothing on this path.
        if (AppParameters.sSelfChange) {
            // From API 23, READ_CONTACTS must be granted at runtime; on older versions it is
            // granted at install, so contacts are read at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        AndroidUtility.GetContacts(() -> {
                            sendContantRequest();
                        });
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                }, Manifest.permission.READ_CONTACTS);
            } else {
                AndroidUtility.GetContacts(() -> {
                    sendContantRequest();
                });
            }
        }

        // A refresh reads and sends device contacts; if the permission is denied, it falls back to
        // the server's stored list.
        if (fromRefresh) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        AndroidUtility.GetContacts(() -> {
                            sendContantRequest();
                        });
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        getServiceContacts();
                    }
                }, Manifest.permission.READ_CONTACTS);
            } else {
                AndroidUtility.GetContacts(() -> {
                    sendContantRequest();
                });
            }
        } else {
            // With nothing stored locally, the same path as a refresh runs, so a first launch
            // still fills the list.
            if (contactModelResults.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            AndroidUtility.GetContacts(() -> {
                                sendContantRequest();
                            });
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            getServiceContacts();
                        }
                    }, Manifest.permission.READ_CONTACTS);
                } else {
                    AndroidUtility.GetContacts(() -> {
                        sendContantRequest();
                    });
                }
            } else {
                // Local contacts already exist: device contacts are read, but the callback is
                // empty, so nothing is sent and the list comes from Realm alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            AndroidUtility.GetContacts(() -> {

                            });
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                        }
                    }, Manifest.permission.READ_CONTACTS);
                } else {
                    AndroidUtility.GetContacts(() -> {

                    });
                }
            }
        }
        // The adapter is built from the current results right away, whatever the sync later does;
        // the change listener replaces it when data arrives.
        contactAdapter = new ContactAdapter(getActivity(), contactModelResults);
        recyclerContact.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerContact.setAdapter(contactAdapter);
    }

    public void refresh(MenuItem menu) {
        fromRefresh = true;
        menuItem = menu;
        // The spinning icon replaces the menu item's view until the server sync ends.
        imageView = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_refresh, null);
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
        // INFINITE makes the icon spin until stopRefreshSpinner clears the animation.
        rotation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotation);
        menuItem.setActionView(imageView);
        initListView();
    }

    /**
     * Posts sContactJsonArray as a string to Server.Contact. On a model response, each returned
     * contact is marked active and written with copyToRealmOrUpdate, so a contact already stored
     * is updated rather than added twice.
     */
    final void sendContantRequest() {
        // An empty array sends nothing, and the refresh ends at once.
        if (AppParameters.sContactJsonArray.length() > 0) {
            Server.Contact(getActivity(), AppParameters.sContactJsonArray.toString(), UserListModel.class, new CallBackWithModel() {
                @Override
                public void onSuccesModel(Object responseModel) {
                    UserListModel userListModel = (UserListModel) responseModel;
                    Realm.getDefaultInstance().executeTransaction(realm -> {
                        for (int i = 0; i < userListModel.contacts.size(); i++) {
                            ContactModel contactModel = userListModel.contacts.get(i);
                            contactModel.setActive(true);
                            realm.copyToRealmOrUpdate(contactModel);
                        }
                    });
                    AppParameters.sIsLoaded = true;
                    // Clearing sSelfChange means later initListView calls skip the first sync
                    // block.
                    AppParameters.sSelfChange = false;
                    // This reassigns the field to every stored contact, active or not, but leaves
                    // the adapter as it is; the change listener rebuilds it from the active-only
                    // query.
                    contactModelResults = Realm.getDefaultInstance().where(ContactModel.class).findAll();
                    stopRefreshSpinner();
                    fromRefresh = false;
                }

                @Override
                public void onSuccesStatus() {
                    super.onSuccesStatus();
                    stopRefreshSpinner();
                    fromRefresh = false;

                }

                @Override
                public void onError() {
                    super.onError();
                    stopRefreshSpinner();
                    fromRefresh = false;
                }
            });
        } else {
            stopRefreshSpinner();
            fromRefresh = false;
        }
    }

    /**
     * Hides the spinning view, clears its image, removes it so the menu item shows its normal icon
     * again, and stops the rotation.
     */
    final void stopRefreshSpinner() {
        // Every end of a sync removes the spinner refresh put in the menu item.
        if (menuItem != null) {
            if (menuItem.getActionView() != null) {
                menuItem.getActionView().setVisibility(View.GONE);
                imageView.setImageResource(0);
                menuItem.setActionView(null);
                imageView.clearAnimation();
            }

        }
    }

    /**
     * Fetches the server's contact list without sending device contacts. The response is handled
     * the same way as in sendContantRequest: upsert as active, set the flags, stop the spinner.
     */
    final void getServiceContacts() {
        Server.GetContact(getActivity(), UserListModel.class, new CallBackWithModel() {
            @Override
            public void onSuccesModel(Object responseModel) {
                UserListModel userListModel = (UserListModel) responseModel;
                Realm.getDefaultInstance().executeTransaction(realm -> {
                    for (int i = 0; i < userListModel.contacts.size(); i++) {
                        ContactModel contactModel = userListModel.contacts.get(i);
                        contactModel.setActive(true);
                        realm.copyToRealmOrUpdate(contactModel);
                    }
                });
                AppParameters.sIsLoaded = true;
                AppParameters.sSelfChange = false;
                contactModelResults = Realm.getDefaultInstance().where(ContactModel.class).findAll();
                stopRefreshSpinner();
                fromRefresh = false;
            }

            @Override
            public void onSuccesStatus() {
                super.onSuccesStatus();
                stopRefreshSpinner();
                fromRefresh = false;

            }

            @Override
            public void onError() {
                super.onError();
                stopRefreshSpinner();
                fromRefresh = false;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change of the search text swaps in a new filtered result set.
        contactAdapter.setFilter(filter(newText));
        return true;
    }

    private RealmResults<ContactModel> filter(String newText) {
        // The match is a case-insensitive substring of nickName over all stored contacts. Unlike
        // the main list, it does not check isActive and is not sorted, so a query such as "an"
        // matches both "Ana" and "Dan".
        RealmResults<ContactModel> contactModels = Realm.getDefaultInstance().where(ContactModel.class).contains("nickName", newText, Case.INSENSITIVE).findAll();
        return contactModels;

    }

    /**
     * Forwards the click mode to the adapter; calls made before onCreateView has built the adapter
     * are ignored.
     */
    public void setClick(boolean click) {
        if (contactAdapter != null)
            contactAdapter.setClick(click);
    }
}
