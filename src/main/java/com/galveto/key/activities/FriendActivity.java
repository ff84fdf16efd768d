/*
 * Shows and edits one contact's info screen. The contact is looked up in Realm by the MSISDN
 * passed in the launching intent, and its nickname, number, profile image and block state fill the
 * views bound in initActivity. The managed contactModel comes from realmContact, which stays open
 * until onDestroy, so every handler can read it live. Clearing chat, renaming and blocking each
 * open their own short-lived Realm for the write, and renaming and blocking also call Server. For
 * active contacts getUserInfo then refreshes the image and block state from the server and stores
 * them back.
 */
package com.galveto.key.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.views.MessageBox;
import com.galveto.key.R;
import com.galveto.key.model.NickNameModel;
import com.galveto.key.model.UserInfo;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.views.HelveticaEditText;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

public class FriendActivity extends BaseActivity {

    CircleImageView imgProfile;
    HelveticaEditText edtUserName;
    HelveticaTextView txtBlock;
    private HelveticaTextView txtClearChat, txtMediaShare, txtSendMessage, txtMsisdn;
    /**
     * Replaced in onCreate by the intent's "selected_user_msisdn" extra, which is null if the
     * extra is absent; it is the key for every contact lookup by MSISDN here.
     */
    private String selectedMsisdn = "";
    /**
     * Managed Realm object read from realmContact; it reflects later commits to the same row and
     * must not be used after onDestroy closes that Realm.
     */
    private ContactModel contactModel;
    /** Holds contactModel's Realm open while the screen is shown; closed in onDestroy. */
    private Realm realmContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; the view fields used below are only assigned in
        // initActivity, so they must already be bound by the time this method reaches them.
        setContentView(R.layout.activity_friend);
        super.onCreate(savedInstanceState);
        setCustomActionBar(true, getString(R.string.contact_info));
        selectedMsisdn = getIntent().getStringExtra("selected_user_msisdn");
        realmContact = Realm.getDefaultInstance();
        // findFirst returns the first contact whose msisdn field matches, or null when none does.
        contactModel = realmContact.where(ContactModel.class).equalTo("msisdn", selectedMsisdn).findFirst();
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks for the keyboard to be shown implicitly; any failure here is swallowed so the
            // rest of the screen still loads.
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception ex) {

        }
        edtUserName.setText(contactModel.getNickName());
        // A stored image string starting with http or https is loaded from the network; anything
        // else is treated as a local file path and wrapped in a file URI. In both cases the dummy
        // profile image shows until loading ends, and with no stored image the view is left as
        // laid out.
        if (contactModel.getProfileImage() != null) {
            boolean urlHttp = URLUtil.isHttpUrl(contactModel.getProfileImage());
            boolean urlHttps = URLUtil.isHttpsUrl(contactModel.getProfileImage());
            if (urlHttp || urlHttps) {
                Picasso.with(getApplicationContext())
                        .load(contactModel.getProfileImage())
                        .placeholder(R.mipmap.profile_dummy).into(imgProfile);
            }
            if (!urlHttp && !urlHttps) {
                Picasso.with(getApplicationContext())
                        .load(Uri.fromFile(new File(contactModel.getProfileImage())))
                        .placeholder(R.mipmap.profile_dummy).into(imgProfile);
            }
        }
       // A blocked contact offers Unblock, an unblocked one offers Block.
       txtBlock.setText(contactModel.isBlocked() ? getString(R.string.unblock) : getString(R.string.block));
        txtClearChat.setOnClickListener(view -> {
            // The first callback runs after the user confirms; the second is empty, so dismissing
            // leaves the messages alone.
            MessageBox.Show(getString(R.string.deleted_all_messages),
                    () -> {
                        Realm realmClear = Realm.getDefaultInstance();
                        realmClear.executeTransaction(realm -> {
                            // Every message whose sessionID equals the contact's session ID is
                            // deleted in one transaction, and the Realm is closed before the
                            // toast.
                            RealmResults<MessageModel> messageModels = realm.where(MessageModel.class).equalTo("sessionID", contactModel.getSessionId()).findAll();
                            messageModels.deleteAllFromRealm();
                        });
                        realmClear.close();
                        Toast.makeText(this, getString(R.string.cleared), Toast.LENGTH_SHORT).show();
                    },
                    () -> {
                    });

        });

        // Both Send message and Media share just close this screen, returning to the screen that
        // started it.
        txtSendMessage.setOnClickListener(view -> {
            finish();

        });


        txtMediaShare.setOnClickListener(view -> {
            finish();
        });
        // Inactive contacts hide the nickname field, but INVISIBLE keeps its space in the layout.
        edtUserName.setVisibility(contactModel.isActive() ? View.VISIBLE : View.INVISIBLE);
        edtUserName.clearFocus();
        edtUserName.setCursorVisible(false);
        // Done is the keyboard action the listener below reacts to.
        edtUserName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtUserName.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true for Done marks the action as consumed; other actions return false and
            // get default handling.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Sends the contact's session ID, the MSISDN and the typed text; the stored
                // nickname only changes after the server replies.
                Server.NickName(FriendActivity.this, contactModel.getSessionId(), selectedMsisdn, edtUserName.getText().toString(),
                        NickNameModel.class, new CallBackWithModel() {
                            @Override
                            public void onSuccesModel(Object obj) {
                                NickNameModel nickNameModel = (NickNameModel) obj;
                                // The server's nickname replaces what was typed, so the field
                                // shows the value the server kept.
                                edtUserName.setText(nickNameModel.nickname);
                                Realm realmNick = Realm.getDefaultInstance();
                                // This local contactModel hides the field; it is looked up by the
                                // reply's sessionId in a fresh Realm, and its setters run inside
                                // the transaction because managed objects may only change there.
                                ContactModel contactModel = realmNick.where(ContactModel.class).equalTo("sessionId", nickNameModel.sessionId).findFirst();

                                realmNick.executeTransaction(realm -> {
                                    contactModel.setNickName(nickNameModel.nickname);
                                    contactModel.setContactName(nickNameModel.contactName);
                                });
                                realmNick.close();
                                // The cursor moves to the end of the new text, then the keyboard
                                // is hidden and the cursor concealed until the field is tapped
                                // again.
                                edtUserName.setSelection(edtUserName.getText().toString().length());
                                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                                mgr.hideSoftInputFromWindow(edtUserName.getWindowToken(), 0);
                                edtUserName.setCursorVisible(false);
                                // Static flag raised after every successful rename; nothing here
                                // resets it.
                                AppParameters.sIsUpdateNickName = true;

                            }

                            @Override
                            public void onError() {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_nick_name), Toast.LENGTH_SHORT).show();
                            }
                        });
                handled = true;
            }
            return handled;
        });

        txtBlock.setOnClickListener(view -> {

            // The server call is started inside the transaction, but the local flag is flipped
            // without waiting for the reply, whose success callbacks do nothing extra.
            Realm realmBlock = Realm.getDefaultInstance();
            realmBlock.executeTransaction(realm -> {
                if (contactModel.isBlocked()) {
                    Server.UnBlock(this, contactModel.getSessionId(), new CallBackWithModel() {
                        @Override
                        public void onSuccesStatus() {
                            super.onSuccesStatus();


                        }
                    });
                } else {
                    Server.Block(this, contactModel.getSessionId(), new CallBackWithModel() {
                        @Override
                        public void onSuccesStatus() {
                            super.onSuccesStatus();


                        }
                    });
                }
                // The row is re-read by MSISDN from the transaction's Realm, and its blocked flag
                // is set to the opposite of contactModel's current value, so blocked becomes
                // unblocked and the reverse.
                ContactModel selectContact = realm.where(ContactModel.class).equalTo("msisdn", selectedMsisdn).findFirst();
                selectContact.setBlocked(!contactModel.isBlocked());
                txtBlock.setText(contactModel.isBlocked() ? getString(R.string.unblock) : getString(R.string.block));
            });
            realmBlock.close();

        });

        txtMsisdn.setText(contactModel.getMsisdn());

        // Tapping the field focuses it and shows the cursor, which is hidden at start and after
        // each rename.
        edtUserName.setOnClickListener(view -> {
            edtUserName.requestFocus();
            edtUserName.setCursorVisible(true);
        });
        // Places the cursor after the last character of the loaded nickname.
        edtUserName.setSelection(edtUserName.getText().toString().length());

        // Only active contacts are refreshed from the server.
        if (contactModel.isActive())
            getUserInfo();
    }

    /**
     * Asks the server for the contact's user info by session ID and, when the reply lists at least
     * one user, shows and stores the first user's profile image. The label follows sessionStatus:
     * "4" shows Unblock and any other value shows Block, while the stored blocked flag comes from
     * userInfo.isBlocked(). The contact is found by the reply's sid in its own Realm, which is
     * closed after the write. An empty users list leaves everything unchanged, and no error
     * callback is overridden here.
     */
    private void getUserInfo() {
        Server.UserInfo(contactModel.getSessionId(), UserInfo.class, new CallBackWithModel() {
            @Override
            public void onSuccesModel(Object obj) {
                UserInfo userInfo = (UserInfo) obj;

                if (userInfo.users.size() > 0) {

                    Picasso.with(getApplicationContext())
                            .load(userInfo.users.get(0).profileImage)
                            .placeholder(R.mipmap.profile_dummy).into(imgProfile);


                    txtBlock.setText(userInfo.sessionStatus.equals("4") ? getString(R.string.unblock) : getString(R.string.block));

                    Realm realmInfo = Realm.getDefaultInstance();
                    realmInfo.executeTransaction(realm -> {
                        ContactModel contactModel = realm.where(ContactModel.class).equalTo("sessionId", userInfo.sid).findFirst();
                        contactModel.setBlocked(userInfo.isBlocked());
                        contactModel.setProfileImage(userInfo.users.get(0).profileImage);
                        realm.copyToRealmOrUpdate(contactModel);
                    });
                    realmInfo.close();
                }
            }
        });
    }

    /**
     * Binds each view field to its layout id; onCreate relies on these being set.
     */
    @Override
    public void initActivity() {
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        edtUserName = (HelveticaEditText) findViewById(R.id.edtUserName);
        txtMediaShare = (HelveticaTextView) findViewById(R.id.txtShareMedia);
        txtSendMessage = (HelveticaTextView) findViewById(R.id.txtSendMessage);
        txtClearChat = (HelveticaTextView) findViewById(R.id.txtClearChat);
        txtBlock = (HelveticaTextView) findViewById(R.id.txtBlock);
        txtMsisdn = (HelveticaTextView) findViewById(R.id.txtMsisdn);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen; every item, Home included, is then passed on to the base class.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closing realmContact ends the life of contactModel, so no handler may use it after this.
        super.onDestroy();
        realmContact.close();
    }
}
