/*
 * Runs the chat screen for one conversation, named by the "message_session_id" intent extra and
 * loaded as a ContactModel from Realm. It wires the compose bar, the attachment panel, a draggable
 * lock button and a custom action-bar header. A blurred lock overlay can be raised in three ways:
 * by tapping the lock, by the auto-lock handler when the user is not typing, or on resume when the
 * persisted blur flag is set. Unlocking through the overlay's listener restores the views and
 * re-arms auto-lock. Typing is sent over the socket at a throttled rate, and socket typing and
 * privacy events update the header. onResume uses fields that initActivity sets, so initActivity
 * must run first.
 */
package com.galveto.key.utility;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galveto.inviand.animations.PuffInAnimation;
import com.galveto.inviand.animations.PuffOutAnimation;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.callback.PrivacyListener;
import com.galveto.inviand.socket.callback.TypingListener;
import com.galveto.inviand.socket.models.BaseSocketModel;
import com.galveto.inviand.socket.models.PostRevoke;
import com.galveto.inviand.utility.MyLog;
import com.galveto.inviand.utility.RxScreenshotDetector;
import com.galveto.key.R;
import com.galveto.key.activities.FriendActivity;
import com.galveto.key.activities.MatrixActivity;
import com.galveto.key.activities.media.AudioRecordActivity;
import com.galveto.key.activities.media.MapsActivity;
import com.galveto.key.activities.settings.LockChooseActivity;
import com.galveto.key.adapters.ChatAdapterMultiHolder;
import com.galveto.key.model.NickNameModel;
import com.galveto.key.model.UserInfo;
import com.galveto.key.rest.Server;
import com.galveto.key.service.ReadMessageService;
import com.galveto.key.utility.views.HelveticaButton;
import com.galveto.key.utility.views.HelveticaEditText;
import com.galveto.key.utility.views.HelveticaTextView;
import com.galveto.key.utility.views.MyFrameLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.memfis19.annca.Annca;
import io.github.memfis19.annca.internal.configuration.AnncaConfiguration;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.blurry.Blurry;

/**
 * Receives message selection callbacks from the chat adapter through OnItemClickListener. It also
 * receives socket typing and privacy callbacks, and registers itself for those in onResume.
 */
public class BaseChatActivitiy extends BaseActivity implements OnItemClickListener, TypingListener, PrivacyListener {
    /**
     * Request codes for startActivityForResult and for the camera builder. Each value must stay
     * distinct so a returning result can be matched to the screen that produced it.
     */
    protected final int PICK_IMAGE = 23;
    protected final int PICK_VIDEO = 24;
    protected final int PICK_MAP = 25;
    protected final int COMPRESED_VIDEO = 26;
    protected final int PICK_AUDIO = 27;
    protected final int MATRIX_CODE = 29;

    /**
     * mAutoLockTime and mScreenSaverTime are setting keys read from CacheUtility. They index
     * AppParameters.mapScreenSaverTimes, and the mapped value times 1000 is stored in
     * mAutoPostLock or mPostScreenSaver as a delay in milliseconds.
     */
    protected int mAutoLockTime;
    protected int mScreenSaverTime;
    protected int mAutoPostLock;
    protected int mPostScreenSaver;

    protected MyFrameLayout mMyFrameLayout;
    protected FrameLayout mFrameAttachment;
    protected HelveticaButton mBtnSelectVideo;
    protected HelveticaButton mBtnCloseShare;
    protected HelveticaButton mBtnMap;

    /**
     * Wall-clock time in milliseconds of the last typing event posted to the socket. The text
     * watcher compares against it to throttle posts.
     */
    protected long mLastTypingSendTime;
    protected HelveticaTextView mBtnSend;
    protected HelveticaTextView mBtnUpdateUserName;
    protected ImageView mImgScroll;
    protected HelveticaTextView mTxtDateHeader;
    protected ImageView mImgAttachment;
    protected ImageView mImgCamera;
    protected ImageView mImgLock;
    protected ImageView mImgEdit;
    protected CircleImageView mImgProfile;
    protected ImageView mImgPrivacy;
    protected ImageView mImgVoice;
    protected ChatAdapterMultiHolder mChatAdapter;
    protected ShimmerFrameLayout mShimmerFrameLayout;
    protected HelveticaTextView mTxtTyping;
    protected HelveticaTextView mTxtClose;
    protected HelveticaTextView mTxtDelete;
    protected HelveticaTextView mTxtRevoke;
    protected Disposable mScreenShotSubscriber;
    protected HelveticaEditText mEdtMessage;
    protected HelveticaEditText mEdtUserName;
    protected ImageView mImgBlur;

    /**
     * Each Handler is created with the looper of the constructing thread. For an activity that is
     * the main thread, so the delayed runnables can touch views directly.
     */
    protected Handler mHandlerScreenSaver = new Handler();
    protected Handler mHandlerScroll = new Handler();
    protected Handler mHandlerAutoLock = new Handler();
    protected RecyclerView mRecyclerView;
    protected RelativeLayout mRelativeRoot;

    /**
     * mSelectedList holds the local ids of selected messages in the order they were picked.
     * mPosMap maps each of those ids to its adapter position, so the adapter's status entry can be
     * dropped on delete or revoke.
     */
    protected List<Integer> mSelectedList = new ArrayList<>();
    protected HashMap<Integer, Integer> mPosMap = new HashMap<>();
    protected LinearLayout mLinearEdit;
    protected LinearLayout mLinearTitle;
    protected LinearLayout mLinearName;
    protected Gson mGson = new GsonBuilder().create();
    protected LinearLayout mLinearUpdateUserName;
    protected LinearLayout mLinearSendArea;
    protected LinearLayout mLinearMessageArea;

    protected LinearLayout mLinearMedia;

    protected String mSelectedMsisdn;
    protected String mSelectedUserImageUrl;
    protected RealmResults<MessageModel> mCacheMessageList;
    protected ContactModel mContactModel;
    public static MediaPlayer sMediaPlayer;
    protected String mSelectedUserID;
    protected String mSelectedUserName;
    protected String mSessionID;
    /**
     * mSetBlur is true while the lock overlay should be shown, and it is persisted through
     * CacheUtility.setBlur so a reopened chat starts locked.
     */
    protected boolean mIsUserHint;
    protected boolean mSetBlur;
    /**
     * Root size is measured once, by the one-shot layout listener in initActivity. The lock
     * button's target positions are computed from these values.
     */
    private int mHeightRelativeRoot;
    private int mWidthRelativeRoot;
    private int mHeightDifference;
    /**
     * mVisible holds whether the soft keyboard is open, as judged by the layout listener.
     * mIsSlidingTop remembers whether the lock button was last swiped to the top or the bottom.
     */
    protected boolean mVisible;
    protected boolean mUserIsTyping;
    protected boolean mIsEditOpen;
    protected boolean mIsSlidingTop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so every view already exists when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        mScreenSaverTime = CacheUtility.getTimerToScreenSaver(getApplicationContext());
    }

    @Override
    public void initActivity() {
        // Binds the body views of the activity layout. The header views live in the custom action
        // bar and are bound later, in setActionBar.
        mImgScroll = (ImageView) findViewById(R.id.imgNewMessage);
        mEdtMessage = (HelveticaEditText) findViewById(R.id.edtMessage);
        mBtnSend = (HelveticaTextView) findViewById(R.id.btnSend);
        mBtnUpdateUserName = (HelveticaTextView) findViewById(R.id.btnUpdateUserName);
        mTxtDateHeader = (HelveticaTextView) findViewById(R.id.txtDateHeader);
        mImgAttachment = (ImageView) findViewById(R.id.imgAttachmentt);
        mFrameAttachment = (FrameLayout) findViewById(R.id.frameAttachment);
        mBtnSelectVideo = (HelveticaButton) findViewById(R.id.btnSelectVideo);
        mBtnCloseShare = (HelveticaButton) findViewById(R.id.btnCloseShare);
        mBtnMap = (HelveticaButton) findViewById(R.id.btnMap);
        mLinearMedia = (LinearLayout) findViewById(R.id.linearMedia);
        mLinearMessageArea = (LinearLayout) findViewById(R.id.linearMessageArea);
        mLinearSendArea = (LinearLayout) findViewById(R.id.linearSendArea);
        mLinearUpdateUserName = (LinearLayout) findViewById(R.id.linearUpdateUserName);
        mImgCamera = (ImageView) findViewById(R.id.imgCamera);
        mImgVoice = (ImageView) findViewById(R.id.imgVoice);
        mImgLock = (ImageView) findViewById(R.id.imgLock);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyMessages);
        mImgBlur = (ImageView) findViewById(R.id.linearBlur);
        mRelativeRoot = (RelativeLayout) findViewById(R.id.main);

        mTxtDateHeader.setVisibility(View.GONE);

        // The scroll image is hidden again by scrollBottom once the list has moved to the last
        // item.
        mImgScroll.setOnClickListener(v -> {
            scrollBottom();
        });
        mEdtMessage.addTextChangedListener(mTypingTextWatcher);

        // Any exception while hiding the keyboard is ignored, for example when no view has focus,
        // and the attachment panel is still toggled.
        mImgAttachment.setOnClickListener(v -> {
            try {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {}
            mFrameAttachment.setVisibility(mFrameAttachment.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });


        // This listener runs once: it removes itself on the first layout pass and then records the
        // root's measured size. removeGlobalOnLayoutListener is the older name of the same method,
        // used below Jelly Bean.
        ViewTreeObserver vto = mRelativeRoot.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRelativeRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRelativeRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mWidthRelativeRoot = mRelativeRoot.getMeasuredWidth();
                mHeightRelativeRoot = mRelativeRoot.getMeasuredHeight();
            }
        });

        // Keeps the lock button positioned relative to the soft keyboard
        mRelativeRoot.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Keyboard detection. The root view's height minus the visible window frame gives the
            // height covered by the keyboard. Example: a 1920 px root with a 1000 px visible frame
            // gives a difference of 920, which is more than 1920 / 3 = 640, so the keyboard counts
            // as open.
            Rect r = new Rect();
            mRelativeRoot.getWindowVisibleDisplayFrame(r);
            int screenHeight = mRelativeRoot.getRootView().getHeight();

            mHeightDifference = screenHeight - (r.bottom - r.top);
            mVisible = mHeightDifference > screenHeight / 3;
            // The four branches cover every combination of side (top or bottom) and keyboard
            // state. The lock button is moved only vertically, and its horizontal position from a
            // left or right swipe is kept.
            if (mIsSlidingTop && mVisible) {
                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.Y, AndroidUtility.convertDpToPixel(5, getApplicationContext()));
                positionAnimation.start();
            } else if (!mIsSlidingTop && mVisible) {
                // Places the button just above the send area and keyboard. Example: a root of
                // 1800, keyboard 900, send area 120 and button 100 gives Y = 1800 - 1120 = 680.
                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.Y, mHeightRelativeRoot - (mHeightDifference + mLinearSendArea.getHeight() + mImgLock.getHeight()));
                positionAnimation.start();
            } else if (mIsSlidingTop && !mVisible) {
                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.Y, 0);
                positionAnimation.start();
            } else if (!mIsSlidingTop && !mVisible) {
                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.Y, mHeightRelativeRoot - (mImgLock.getHeight() + mLinearSendArea.getHeight() + AndroidUtility.convertDpToPixel(5, getApplicationContext())));
                positionAnimation.start();
            }
        });

        // Top and bottom swipes set mIsSlidingTop, which the layout listener reads on later
        // keyboard changes. Left and right swipes only move X and are not remembered.
        SwipeEvents.detect(mImgLock, new SwipeEvents.SwipeCallback() {

            @Override
            public void onSwipeTop() {
                mIsSlidingTop = true;
                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.Y, AndroidUtility.convertDpToPixel(5, getApplicationContext()));
                positionAnimation.start();
            }

            @Override
            public void onSwipeRight() {
                // Puts the button flush against the right edge with a 5 dp margin, using the root
                // width measured at the first layout.
                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.X, mWidthRelativeRoot - (mImgLock.getWidth() + AndroidUtility.convertDpToPixel(5, getApplicationContext())));
                positionAnimation.start();
            }

            @Override
            public void onSwipeBottom() {
                mIsSlidingTop = false;

                // The bottom target depends on whether the keyboard is open, as last measured by
                // the layout listener.
                float keyboardY;
                if (mVisible) {
                    keyboardY = mHeightRelativeRoot - (mHeightDifference + mLinearSendArea.getHeight());
                } else {
                    keyboardY = mHeightRelativeRoot - (mImgLock.getHeight() + mLinearSendArea.getHeight() + AndroidUtility.convertDpToPixel(5, getApplicationContext()));
                }

                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.Y, keyboardY);
                positionAnimation.start();
            }

            @Override
            public void onSwipeLeft() {
                ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(mImgLock, View.X, AndroidUtility.convertDpToPixel(5, getApplicationContext()));
                positionAnimation.start();
            }
        });

        mImgLock.setOnClickListener(v -> {
            // An empty lock type sends the user to choose a lock first. Otherwise the chat locks
            // at once through addBlurLayout, which requires mSetBlur to be true.
            if (AppParameters.sLockType.isEmpty()) {
                startActivity(LockChooseActivity.class);
            } else {
                mSetBlur = true;
                addBlurLayout();
            }
        });
        KeyApplication keyApplication = (KeyApplication) getApplication();
        // Opening a chat clears every notification posted through the application's notification
        // manager.
        keyApplication.notificationManager.cancelAll();

        mFrameAttachment.setOnClickListener(v -> {
            mFrameAttachment.setVisibility(mFrameAttachment.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        mImgCamera.setOnClickListener(v -> {
            // Runtime permission checks only apply from Android M onward. On older versions the
            // permissions are granted at install, so the camera opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(() -> {
                    openCamera();
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            } else {
                openCamera();
            }
        });
        mBtnSelectVideo.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(() -> {
                    openVideoSelector();
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            } else {
                openVideoSelector();
            }
        });
        mBtnCloseShare.setOnClickListener(v -> {
            mFrameAttachment.setVisibility(View.GONE);
        });
        mBtnMap.setOnClickListener(v -> {
            // The map screen's result comes back under PICK_MAP, and the attachment panel is
            // closed straight away.
            startActivityForResult(new Intent(this, MapsActivity.class), PICK_MAP);
            mFrameAttachment.setVisibility(View.GONE);
        });

        mImgVoice.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(() -> {
                    final Intent intent = new Intent(this, AudioRecordActivity.class);
                    startActivityForResult(intent, PICK_AUDIO);
                }, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                final Intent intent = new Intent(this, AudioRecordActivity.class);
                startActivityForResult(intent, PICK_AUDIO);
            }
        });


        mBtnUpdateUserName.setOnClickListener(view -> {
            updateUserName(view);
        });
        // Precondition: a ContactModel with this sessionId must be stored, because the lines below
        // read the result of findFirst without a null check.
        mSessionID = getIntent().getStringExtra("message_session_id");

        mContactModel = Realm.getDefaultInstance()
                .where(ContactModel.class)
                .equalTo("sessionId", mSessionID)
                .findFirst();

        mSelectedUserName = mContactModel.getNickName();
        mSelectedUserID = mContactModel.getUserId();
        mSelectedMsisdn = mContactModel.getMsisdn();
        mSelectedUserImageUrl = mContactModel.getProfileImage();
        setActionBar();
        // Keeps the cached contact fields in step with Realm changes. The header itself is only
        // redrawn when setActionBar runs again, as it does in onResume.
        mContactModel.addChangeListener(element -> {
            ContactModel contactModel = (ContactModel) element;
            mSelectedUserName = contactModel.getNickName();
            mSelectedUserID = contactModel.getUserId();
            mSelectedMsisdn = contactModel.getMsisdn();
            mSelectedUserImageUrl = contactModel.getProfileImage();
        });

        getUserInfo();
    }

    private void getUserInfo() {
        // Asks the server for this session's user info. The callback runs on success only, since
        // no error handler is overridden here.
        Server.UserInfo(mSessionID, UserInfo.class, new ServerResponseListener<UserInfo>() {

            @Override
            public void onSuccess(UserInfo result) {
                // A status of 1 puts the compose box into the blocked state: the box is disabled,
                // filled with the blocked label, and viewStatus greys out every send control.
                if (result.getStatus() == 1) {
                    mEdtMessage.setEnabled(false);
                    // The label is no draft: the typing watcher is kept out of its setText.
                    mEdtMessage.removeTextChangedListener(mTypingTextWatcher);
                    mEdtMessage.setText(getString(R.string.label_blocked));
                    mEdtMessage.addTextChangedListener(mTypingTextWatcher);
                    viewStatus(false);
                }
                // Only the first user is read; "0" hides the privacy image, any other value shows it.
                if (result.users.size() > 0) {
                    if (result.users.get(0).privacy.equals("0")) {
                        hidePrivacyImage();
                    } else {
                        showPrivacyImage();
                    }
                    // The blocked flag and profile image are written to the stored contact for
                    // result.sid. If that is this chat's contact, the change listener registered
                    // in initActivity refreshes the cached fields.
                    Realm.getDefaultInstance().executeTransaction(realm -> {
                        ContactModel contactModel = realm.where(ContactModel.class).equalTo("sessionId", result.sid).findFirst();
                        contactModel.setBlocked(result.isBlocked());
                        contactModel.setProfileImage(result.users.get(0).profileImage);
                        realm.copyToRealmOrUpdate(contactModel);
                    });
                }
            }
        });
    }

    final void openVideoSelector() {
        // Opens a content picker restricted to local video files. The chosen file comes back under
        // PICK_VIDEO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, PICK_VIDEO);
        mFrameAttachment.setVisibility(View.GONE);
    }

    /**
     * A new overlay is built on each call, but it is only attached when mSetBlur is set; one left
     * from an earlier call is removed first, with its pending screen saver. The blur
     * is captured before goneViews hides the controls, so the blurred image shows the chat as it
     * was. Auto-lock is stopped while locked, and the screen saver timer starts. The flag is
     * persisted so the chat reopens locked.
     */
    private void addBlurLayout() {
        mRelativeRoot.removeView(mMyFrameLayout);
        mHandlerScreenSaver.removeCallbacks(mRunScreenSaver);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);
        mEdtMessage.setEnabled(false);

        mMyFrameLayout = new MyFrameLayout(this, .8f, 50);

        mMyFrameLayout.setLayoutParams(layoutParams);

        // When the overlay reports a successful unlock, the activity runs its full unlock routine,
        // stopLockScreenTimer. When the overlay reports onLocked, the lock button is shown again.
        mMyFrameLayout.addLockListener(new LockListener() {
            @Override
            public void onLocked() {
                mImgLock.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSucces() {
                stopLockScreenTimer();
            }
        });

        if (mSetBlur) {
            stopAutoLockTimer();
            CacheUtility.setBlur(this, mSetBlur);
            mImgLock.setVisibility(View.GONE);
            Blurry.with(this)
                    .radius(50)
                    .capture(mRelativeRoot)
                    .into(mImgBlur);
            goneViews();
            mRelativeRoot.addView(mMyFrameLayout);
            startLockScreenTimer();
        }
    }

    final void openCamera() {
        // The camera result returns under PICK_IMAGE. The builder values are passed to the camera
        // library as they stand.
        AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(this, PICK_IMAGE);
        builder.setMediaAction(102);
        builder.setFlashMode(2);
        builder.setMediaQuality(12);

        new Annca(builder.build()).launchCamera();

        mFrameAttachment.setVisibility(View.GONE);
    }

    /**
     * Hides the controls behind the lock overlay. Header views are made INVISIBLE rather than
     * GONE, so the action bar keeps its layout. visiableViews reverses this, except for
     * mLinearUpdateUserName, which stays hidden.
     */
    private void goneViews() {
        mImgLock.setVisibility(View.GONE);
        mLinearMessageArea.setVisibility(View.GONE);
        mLinearUpdateUserName.setVisibility(View.GONE);
        mEdtUserName.setVisibility(View.INVISIBLE);
        mImgProfile.setVisibility(View.INVISIBLE);
        mImgEdit.setVisibility(View.INVISIBLE);
        mLinearName.setVisibility(View.INVISIBLE);
    }

    private void visiableViews() {
        mImgLock.setVisibility(View.VISIBLE);
        mLinearMessageArea.setVisibility(View.VISIBLE);
        mLinearName.setVisibility(View.VISIBLE);
        mEdtUserName.setVisibility(View.VISIBLE);
        mImgProfile.setVisibility(View.VISIBLE);
        mImgEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Drives both the compose UI and the typing signal. mUserIsTyping set here is also what stops
     * the auto-lock runnable from locking.
     */
    private TextWatcher mTypingTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any text swaps the media buttons for the send button. Clearing the box swaps them
            // back and marks the user as not typing.
            if (editable.length() > 0) {
                mUserIsTyping = true;
                mLinearMedia.setVisibility(View.GONE);
                mBtnSend.setVisibility(View.VISIBLE);
                // The first character posts a typing event at once and starts the throttle window.
                if (editable.length() == 1) {
                    SocketIntance.getInstance().postTyping(mSessionID);
                    mLastTypingSendTime = System.currentTimeMillis();
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Later edits post at most one event every 3000 ms. Example: after a post at
                    // 10000, an edit at 12999 gives 10000 > 10000, which is false, so nothing is
                    // sent. An edit at 13000 gives 10001 > 10000, so the event is posted.
                    if (currentTime - 2999 > mLastTypingSendTime) {
                        mLastTypingSendTime = currentTime;
                        mUserIsTyping = true;
                        SocketIntance.getInstance().postTyping(mSessionID);
                    }
                }
            } else {
                mLinearMedia.setVisibility(View.VISIBLE);
                mBtnSend.setVisibility(View.GONE);
                mUserIsTyping = false;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are reloaded on every resume, so changes made in settings screens take effect
        // when the user returns.
        mScreenSaverTime = CacheUtility.getTimerToScreenSaver(getApplicationContext());
        mAutoLockTime = CacheUtility.getTimerToLock(getApplicationContext());
        mSetBlur = CacheUtility.blured(this);
        startAutoLockTimer();
        // Each detected screenshot sends a screenshot notice for this session. The error handler
        // sends the same notice. The subscription is disposed in onPause.
        mScreenShotSubscriber = RxScreenshotDetector.start(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> SocketIntance.getInstance().sendScreenShot(mSessionID), throwable -> SocketIntance.getInstance().sendScreenShot(mSessionID));

        mSetBlur = CacheUtility.blured(getApplicationContext());
        // Picks up a profile image written by getUserInfo and rebuilds the header. viewStatus then
        // applies the stored blocked flag.
        mSelectedUserImageUrl = mContactModel.getProfileImage();
        setActionBar();
        viewStatus(!mContactModel.isBlocked());
        SocketIntance.getInstance()
                .addTypingListener(this)
                .addPrivacyListener(this);
        // A persisted lock is applied after the next layout pass, so addBlurLayout runs on a
        // laid-out root. The listener removes itself, so it fires only once per resume.
        if (mSetBlur) {

            mRelativeRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    addBlurLayout();
                    mRelativeRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        }
    }

    /**
     * Despite the parameter name, callers pass the blocked state: true enables and tints the send
     * controls, false disables and greys them. When disabling, an open attachment panel is also
     * closed, because its button can no longer toggle it.
     */
    private void viewStatus(Boolean isConnected) {
        mBtnSend.setEnabled(isConnected);
        mImgAttachment.setEnabled(isConnected);
        mImgCamera.setEnabled(isConnected);
        mEdtMessage.setEnabled(isConnected);

        mImgVoice.setEnabled(isConnected);

        mImgCamera.setColorFilter(isConnected
                ? getColorFromCompat(R.color.enabled_buttons_color)
                : getColorFromCompat(R.color.not_enabled_buttons_color), PorterDuff.Mode.SRC_IN);

        mImgVoice.setColorFilter(isConnected
                ? getColorFromCompat(R.color.enabled_buttons_color)
                : getColorFromCompat(R.color.not_enabled_buttons_color), PorterDuff.Mode.SRC_IN);

        mImgAttachment.setColorFilter(isConnected
                ? getColorFromCompat(R.color.enabled_buttons_color)
                : getColorFromCompat(R.color.not_enabled_buttons_color), PorterDuff.Mode.SRC_IN);
        if (!isConnected && mFrameAttachment.getVisibility() == View.VISIBLE) {
            mFrameAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the screen saver activity. It is posted by startLockScreenTimer and cancelled on
     * unlock and in onDestroy.
     */
    protected Runnable mRunScreenSaver = () -> startActivityForResult(new Intent(this, MatrixActivity.class), MATRIX_CODE);


    /**
     * The key 23 disables auto-lock. Any other key is looked up in the map, and the result in
     * seconds is converted to milliseconds. Example: a mapped value of 30 schedules the lock 30000
     * ms later.
     */
    private void startAutoLockTimer() {
        if (mAutoLockTime != 23) {
            mAutoPostLock = AppParameters.mapScreenSaverTimes.get(mAutoLockTime) * 1000;
            mHandlerAutoLock.postDelayed(mAutoLockRunnable, mAutoPostLock);
        }
    }

    private void stopAutoLockTimer() {
        mHandlerAutoLock.removeCallbacks(mAutoLockRunnable);
    }

    /**
     * Armed only from addBlurLayout, so the screen saver can only appear while the chat is locked.
     * The key 23 disables it, just as it does for auto-lock.
     */
    private void startLockScreenTimer() {
        if (mScreenSaverTime != 23) {
            mPostScreenSaver = AppParameters.mapScreenSaverTimes.get(mScreenSaverTime) * 1000;
            mHandlerScreenSaver.postDelayed(mRunScreenSaver, mPostScreenSaver);
        }
    }

    /**
     * Full unlock routine. It starts ReadMessageService with the session id and action_type 1,
     * removes the overlay, restores the views, cancels the screen saver, clears and persists the
     * blur flag, drops the blurred bitmap and re-arms auto-lock.
     */
    public void stopLockScreenTimer() {
        startService(new Intent(getApplicationContext(), ReadMessageService.class)
                .putExtra("sid", mSessionID)
                .putExtra("action_type", 1));
        mEdtMessage.setEnabled(true);
        mRelativeRoot.removeView(mMyFrameLayout);
        visiableViews();
        mImgLock.setVisibility(View.VISIBLE);
        mHandlerScreenSaver.removeCallbacks(mRunScreenSaver);
        mSetBlur = false;
        CacheUtility.setBlur(this, mSetBlur);
        mImgBlur.setImageResource(android.R.color.transparent);
        mRecyclerView.setVisibility(View.VISIBLE);
        startAutoLockTimer();
    }

    /**
     * When the delay expires, the chat locks unless mUserIsTyping is set. mUserIsTyping is cleared
     * only when the box becomes empty, so an unsent draft keeps postponing the lock by one full
     * period each time.
     */
    protected Runnable mAutoLockRunnable = () -> {
        System.out.println(mUserIsTyping);
        if (!mUserIsTyping) {
            mSetBlur = true;
            addBlurLayout();
        } else {
            startAutoLockTimer();
        }
    };


    /**
     * After scrolling, the runnable removes any further pending posts of itself from
     * mHandlerScroll.
     */
    protected Runnable mRunScroll = new Runnable() {
        @Override
        public void run() {
            scrollBottom();
            mHandlerScroll.removeCallbacks(this);
        }
    };

    /**
     * Posted to the UI thread, so any thread can call it. It jumps to the last adapter item, and
     * any exception is logged rather than thrown.
     */
    protected void scrollBottom() {
        runOnUiThread(() -> {
            try {
                mImgScroll.setVisibility(View.GONE);
                mRecyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
            } catch (Exception e) {
                MyLog.M("ChatActivity.run" + e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Persists the current lock state so the chat reopens locked or unlocked to match.
        // Auto-lock callbacks were already removed in onPause.
        super.onDestroy();
        CacheUtility.setBlur(this, mSetBlur);
        mScreenShotSubscriber.dispose();
        mHandlerScreenSaver.removeCallbacks(mRunScreenSaver);
        mContactModel.removeAllChangeListeners();
    }

    @Override
    public void onTypingEvent(String sid) {
        // Events for other sessions are ignored. For this session, the shimmer starts and the
        // typing label fades in. A background Timer fades the label out 3000 ms later by posting
        // back to the UI thread. Each event creates its own Timer, so every earlier event still
        // hides the label 3 s after it arrived.
        if (mSessionID.equals(sid)) {
            runOnUiThread(() -> {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            mShimmerFrameLayout.stopShimmerAnimation();
                            mTxtTyping.animate()
                                    .alpha(0)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            mTxtTyping.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                        });
                    }
                }, 3000);
                mShimmerFrameLayout.startShimmerAnimation();
                mTxtTyping.animate()
                        .alpha(1f)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                mTxtTyping.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            });
        }
    }

    /**
     * When the contact is not active, the nickname is saved only in Realm and the update flag is
     * raised. When it is active, the server is asked first, and the nickname plus the returned
     * contact name are saved only on success. Both branches flip the editor's visibility rather
     * than set it, so each call must follow the mImgEdit toggle that opened the editor.
     */
    private void updateUserName(View view) {
        if (!mContactModel.isActive()) {

            ContactModel contactModel = Realm.getDefaultInstance()
                    .where(ContactModel.class)
                    .equalTo("sessionId", mSessionID)
                    .findFirst();
            Realm.getDefaultInstance()
                    .executeTransaction(realm -> {
                        contactModel.setNickName(mEdtUserName.getText().toString());
                        realm.copyToRealmOrUpdate(contactModel);
                    });
            mIsEditOpen = !mIsEditOpen;
            mEdtUserName.setEnabled(false);
            mEdtUserName.setFocusable(false);
            mEdtUserName.setFocusableInTouchMode(true);
            mEdtUserName.setSelection(mEdtUserName.getText().toString().length());
            mLinearSendArea.setVisibility(mLinearSendArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mLinearUpdateUserName.setVisibility(mLinearUpdateUserName.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            AppParameters.sIsUpdateNickName = true;
        } else {
            Server.NickName(this, mSessionID, mSelectedMsisdn, mEdtUserName.getText().toString(), NickNameModel.class, new ServerResponseListener<NickNameModel>() {
                @Override
                public void onSuccess(NickNameModel result) {
                    ContactModel contactModel = Realm.getDefaultInstance()
                            .where(ContactModel.class)
                            .equalTo("sessionId", mContactModel.getSessionId())
                            .findFirst();
                    Realm.getDefaultInstance()
                            .executeTransaction(realm -> {
                                contactModel.setNickName(mEdtUserName.getText().toString());
                                contactModel.setContactName(result.contactName);
                                realm.copyToRealmOrUpdate(contactModel);
                            });
                    mIsEditOpen = !mIsEditOpen;
                    mEdtUserName.setEnabled(false);
                    mEdtUserName.setFocusable(false);
                    mEdtUserName.setFocusableInTouchMode(true);
                    mEdtUserName.setSelection(mEdtUserName.getText().toString().length());
                    mLinearSendArea.setVisibility(mLinearSendArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    mLinearUpdateUserName.setVisibility(mLinearUpdateUserName.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }

                @Override
                public boolean onError(int errCode) {
                    Toast.makeText(BaseChatActivitiy.this, getString(R.string.error_nick_name), Toast.LENGTH_SHORT).show();
                    // On failure a toast is shown, the editor stays open, and the error is passed
                    // on to the base listener.
                    return super.onError(errCode);
                }
            });
        }
    }

    /**
     * Called from initActivity and from every onResume. Each call inflates a new custom header and
     * rebinds all header fields and listeners, which is how profile image or name changes are
     * shown.
     */
    private void setActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.geriok);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.custom_chat_action_bar, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(1f);

        mEdtUserName = (HelveticaEditText) findViewById(R.id.edtUserName);
        mImgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        mImgPrivacy = (ImageView) findViewById(R.id.imgPrivacy);
        mImgEdit = (ImageView) findViewById(R.id.imgEdit);

        mImgProfile.setOnClickListener(v -> {
            Intent in = new Intent(this, FriendActivity.class);
            in.putExtra("selected_user_msisdn", mSelectedMsisdn);
            startActivity(in);
        });

        mEdtUserName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done action disables the name field and then saves it, with the same path as the
        // update button.
        mEdtUserName.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.setEnabled(false);
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                updateUserName(v);
                handled = true;
            }
            return handled;
        });


        mLinearEdit = (LinearLayout) findViewById(R.id.linearEdit);
        mLinearTitle = (LinearLayout) findViewById(R.id.linearTitle);
        mLinearName = (LinearLayout) findViewById(R.id.linearName);
        mTxtClose = (HelveticaTextView) findViewById(R.id.txtClose);
        mTxtDelete = (HelveticaTextView) findViewById(R.id.txtDelete);
        mTxtRevoke = (HelveticaTextView) findViewById(R.id.txtRevoke);
        mTxtTyping = (HelveticaTextView) findViewById(R.id.txtTyping);
        mShimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerlayout);
        // An empty nickname falls back to showing the contact's msisdn.
        mEdtUserName.setText(mSelectedUserName.isEmpty() ? mSelectedMsisdn : mSelectedUserName);
        mEdtUserName.setEnabled(false);

        Picasso.with(getApplicationContext())
                .load(mSelectedUserImageUrl)
                .placeholder(R.mipmap.profile_dummy)
                .into(mImgProfile);
        // Toggles between the send area and the name update bar, and enables the name field with
        // the cursor at the end of the text.
        mImgEdit.setOnClickListener((view) -> {
            mIsEditOpen = !mIsEditOpen;
            mEdtUserName.setEnabled(!mEdtUserName.isEnabled());
            mEdtUserName.setSelection(mEdtUserName.getText().toString().length());
            mLinearSendArea.setVisibility(mLinearSendArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mLinearUpdateUserName.setVisibility(mLinearUpdateUserName.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            mEdtUserName.requestFocus();

        });

        // Leaves selection mode and clears the adapter's selection marks. mSelectedList and
        // mPosMap are left as they are.
        mTxtClose.setOnClickListener(v -> {
            mLinearEdit.setVisibility(View.GONE);
            mLinearTitle.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mChatAdapter.status.clear();
            mChatAdapter.notifyDataSetChanged();
        });


        // Within a single Realm transaction, each selected message is deleted and its adapter
        // status entry is removed through the position saved in mPosMap. The selection is then
        // cleared and the normal header is restored.
        mTxtDelete.setOnClickListener(v -> {
            Realm.getDefaultInstance()
                    .executeTransaction(realm -> {
                        for (int i = 0; i < mSelectedList.size(); i++) {
                            int localId = mSelectedList.get(i);

                            MessageModel message = realm.where(MessageModel.class)
                                    .equalTo("localId", localId)
                                    .findFirst();
                            mChatAdapter.status.remove(mPosMap.get(localId));
                            message.deleteFromRealm();
                        }
                        mSelectedList.clear();
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        mLinearEdit.setVisibility(View.GONE);
                        mLinearTitle.setVisibility(View.VISIBLE);
                    });
        });
        // Builds one socket message of type "post.message.revoke" with one PostRevoke per selected
        // message, each carrying the session id and the message's transaction id. The first
        // callback deletes the messages locally. The second only marks them with willBeRevoke and
        // keeps them.
        mTxtRevoke.setOnClickListener(v -> {
            BaseSocketModel<PostRevoke> baseModel = new BaseSocketModel<>();
            baseModel.transectionType = "post.message.revoke";
            for (int i = 0; i < mSelectedList.size(); i++) {
                int localId = mSelectedList.get(i);
                MessageModel m = Realm.getDefaultInstance()
                        .where(MessageModel.class)
                        .equalTo("localId", localId)
                        .findFirst();
                PostRevoke revokeModel = new PostRevoke();
                revokeModel.sid = mSessionID;
                revokeModel.tid = String.valueOf(m.getTransetionID());
                baseModel.data.add(revokeModel);
                mChatAdapter.status.remove(mPosMap.get(localId));
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String sendObject = mGson.toJson(baseModel);
            SocketIntance.getInstance()
                    .postRevoke(sendObject, () -> {
                        deleteSelectedMessages();
                    }, () -> {
                        Realm.getDefaultInstance()
                                .executeTransaction(realm -> {
                                    for (int i = 0; i < mSelectedList.size(); i++) {
                                        int localId = mSelectedList.get(i);

                                        MessageModel message = Realm.getDefaultInstance()
                                                .where(MessageModel.class)
                                                .equalTo("localId", localId)
                                                .findFirst();
                                        message.setWillBeRevoke(true);
                                    }
                                    mSelectedList.clear();
                                });
                    });
            // The selection bar is hidden right after postRevoke returns, and the selection list
            // is cleared only inside the callbacks.
            mLinearEdit.setVisibility(View.GONE);
            mLinearTitle.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Deletes every selected message from Realm and empties the selection in one transaction.
     */
    private void deleteSelectedMessages() {
        Realm.getDefaultInstance()
                .executeTransaction(realm -> {
                    for (int i = 0; i < mSelectedList.size(); i++) {
                        int localId = mSelectedList.get(i);

                        MessageModel message = Realm.getDefaultInstance()
                                .where(MessageModel.class)
                                .equalTo("localId", localId)
                                .findFirst();
                        message.deleteFromRealm();
                    }
                    mSelectedList.clear();
                });
    }

    /**
     * Records the message's adapter position, then switches the header into selection mode and
     * hides the back arrow. Revoke is offered only when the adapter reports hasImcomeMessage as
     * false.
     */
    @Override
    public void onItemSelected(int position, int localId, boolean hasImcomeMessage) {
        mPosMap.put(localId, position);
        mSelectedList.add(localId);
        mLinearEdit.setVisibility(View.VISIBLE);
        mLinearTitle.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mTxtRevoke.setVisibility(hasImcomeMessage ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemUnSelected(int position, int localId, boolean hasImcomeMessage) {
        mPosMap.remove(localId);
        // The id is removed by index, because remove(int) would treat the id itself as a position.
        // The id must be in the list, since indexOf returns -1 otherwise.
        mSelectedList.remove(mSelectedList.indexOf(localId));
        mTxtRevoke.setVisibility(hasImcomeMessage ? View.GONE : View.VISIBLE);
        // When the last selection is removed, the header leaves selection mode.
        if (mSelectedList.isEmpty()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mLinearEdit.setVisibility(View.GONE);
            mLinearTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEdtUserName.setEnabled(false);
        mLinearSendArea.setVisibility(View.VISIBLE);
        mLinearUpdateUserName.setVisibility(View.GONE);
        mScreenShotSubscriber.dispose();
        stopAutoLockTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home arrow closes the chat. It is hidden while messages are selected.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open attachment panel and only leaves the chat when the panel is
        // already closed.
        if (mFrameAttachment.getVisibility() == View.VISIBLE) {
            mFrameAttachment.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Both privacy animations run on the UI thread, so socket callbacks and the server response
     * can call them directly.
     */
    final void showPrivacyImage() {
        runOnUiThread(() -> {
            new PuffInAnimation(mImgPrivacy)
                    .setDuration(100)
                    .animate();
        });
    }

    final void hidePrivacyImage() {
        runOnUiThread(() -> {
            new PuffOutAnimation(mImgPrivacy)
                    .setDuration(100)
                    .animate();

        });
    }

    @Override
    public void onUserPrivacyOn(String msisdn) {
        // Privacy events name a user by msisdn, and only those for this chat's contact change the
        // header icon.
        if (msisdn.equals(mSelectedMsisdn)) {
            showPrivacyImage();
        }
    }

    @Override
    public void onUserPrivacyOff(String msisdn) {
        if (msisdn.equals(mSelectedMsisdn)) {
            hidePrivacyImage();
        }
    }
}
