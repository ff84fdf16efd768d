/*
 * Builds the app's main screen: a three-page swipe pager (contacts, messages, settings) linked to
 * an icon tab bar, a toolbar header, and a blur overlay. It also keeps the socket connected for as
 * long as the screen lives. onCreate starts the contact service, subscribes to connection changes
 * and, on a fresh launch with a session id, opens that chat. initActivity then wires views in a
 * fixed chain: initActivity, setupToolbar, setUpTabLayout, setupViewPager. The blur flag mSetBlur
 * decides whether fragments accept clicks after each page change, and it is written to
 * CacheUtility on back press and on destroy.
 */
package com.galveto.key.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galveto.inviand.socket.RxSocketConnection;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.fragments.Contacts2Fragment;
import com.galveto.key.fragments.MessagesFragment;
import com.galveto.key.fragments.SettingsFragment;
import com.galveto.key.service.ContactService;
import com.galveto.key.utility.views.HelveticaTextView;
import com.galveto.key.utility.views.MyFrameLayout;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BaseMainActivity extends BaseActivity {
    protected int mAutoLockTime;
    protected int mAutoPostLock;
    protected BlurView mBlurView;
    protected Contacts2Fragment mContactsFragment;
    protected Handler mHandlerAutoLock = new Handler();
    protected Handler mHandlerScreenSaver = new Handler();
    protected ImageView mImgMainLock;
    protected LinearLayout mLinearSeperator;
    protected MessagesFragment mMessagesFragment;
    protected MyFrameLayout mMyFrameLayout;
    protected ViewPager mPagerMain;
    protected int mPostScreenSaver;
    protected CoordinatorLayout mRoot;
    protected int mScreenSaverTime;

    /**
     * When true, the page listener passes false to setFragmentClicks, so the fragments stop taking
     * clicks while the blur is set. Its value is stored through CacheUtility.setBlur on back press
     * and on destroy.
     */
    protected boolean mSetBlur;
    protected SettingsFragment mSettingsFragment;
    protected TabLayout mTabLayout;
    protected HelveticaTextView mTxtHeader;
    /**
     * The empty default is replaced in onCreate by the intent extra, which is null when the
     * launching intent carries no session id.
     */
    protected String mSessionIdFromPush = "";
    /**
     * Assigned in onCreate and disposed in onDestroy, which ends the reconnect subscription
     * together with the screen.
     */
    protected Disposable mConnectionSubscriber;

    /**
     * Pager positions follow the order of addFrag calls, so the first fragment added is page 0.
     * The tab code below indexes tabs 0 to 2 on that basis.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList();

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        mSessionIdFromPush = getIntent().getStringExtra("message_session_id");
        startService(new Intent(this, ContactService.class));
        // Each emission of false from the connection observable asks the shared socket to connect
        // again; true is ignored. The observable is subscribed on a new thread, while the
        // reconnect call runs on the main thread.
        mConnectionSubscriber = RxSocketConnection.getInstance().getObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isConnected -> {
                    if (!isConnected) {
                        SocketIntance.getInstance().connectSocket();
                    }
                });
        // Only a launch that carries a session id, such as one from a push, jumps straight into
        // that chat, and only once: a screen recreated with saved state does not open it again.
        if (mSessionIdFromPush != null && savedInstanceState == null) {
            Intent in = new Intent(this, ChatActivity.class);
            in.putExtra("message_session_id", mSessionIdFromPush);
            startActivity(in);
        }
    }

    /**
     * Relies on the content view from onCreate being set, since every lookup here reads
     * activity_main. The blur uses the window's content root as its source, the decor background
     * as its backdrop, and radius 10.
     */
    public void initActivity() {
        mImgMainLock = (ImageView) findViewById(R.id.imgMainLock);
        mBlurView = (BlurView) findViewById(R.id.blurView);
        mPagerMain = (ViewPager) findViewById(R.id.viewpager);
        mRoot = (CoordinatorLayout) findViewById(R.id.tabanim_maincontent);
        View decorView = getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        mBlurView.setupWith(rootView).windowBackground(windowBackground).blurAlgorithm(new RenderScriptBlur(this, true)).blurRadius(10.0f);
        // setupToolbar goes on to build the tabs and pager, so this call finishes the whole view
        // setup.
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTxtHeader = (HelveticaTextView) toolbar.findViewById(R.id.txtActionBarTitle);
        // The empty title leaves mTxtHeader as the only visible heading, and the page listener
        // changes its text.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setUpTabLayout();
    }

    /**
     * setupViewPager must run first, because setupWithViewPager creates one tab per adapter page.
     * Without the three pages, getTabAt(0), (1) and (2) would return no tab.
     */
    private void setUpTabLayout() {
        setupViewPager();
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mPagerMain);
        // Each tab gets its own inflated icon view. The icons start with contacts selected,
        // matching page 0 and the contacts header set below.
        View view1 = getLayoutInflater().inflate(R.layout.tab_layout_icon, null);
        view1.findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_contact_selected);
        mTabLayout.getTabAt(0).setCustomView(view1);
        View view2 = getLayoutInflater().inflate(R.layout.tab_layout_icon, null);
        view2.findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_messages_unselected);
        mTabLayout.getTabAt(1).setCustomView(view2);
        View view3 = getLayoutInflater().inflate(R.layout.tab_layout_icon, null);
        view3.findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_settings_unselected);
        mTabLayout.getTabAt(2).setCustomView(view3);
        // The indicator is made transparent, so the selected tab is shown only by swapping icon
        // resources.
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, android.R.color.transparent));
        mTxtHeader.setText(getString(R.string.contacts));
        mLinearSeperator = (LinearLayout) findViewById(R.id.linearSeperator);
    }

    /**
     * Each fragment is null-checked because all three are created only in setupViewPager, so a
     * call made before that step simply skips them.
     */
    protected void setFragmentClicks(boolean b) {
        if (mContactsFragment != null) {
            mContactsFragment.setClick(b);
        }
        if (mMessagesFragment != null) {
            mMessagesFragment.setClick(b);
        }
        if (mSettingsFragment != null) {
            mSettingsFragment.setClick(b);
        }
    }

    /**
     * Saves the current blur flag before finishing, so the stored value matches what the screen
     * showed.
     */
    public void onBackPressed() {
        CacheUtility.setBlur(this, mSetBlur);
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        CacheUtility.setBlur(this, mSetBlur);
        mConnectionSubscriber.dispose();
    }

    /**
     * The fragments are kept in fields as well as in the adapter so that setFragmentClicks can
     * reach them.
     */
    private void setupViewPager() {
        BaseMainActivity.ViewPagerAdapter adapter = new BaseMainActivity.ViewPagerAdapter(getSupportFragmentManager());
        mContactsFragment = new Contacts2Fragment();
        mMessagesFragment = new MessagesFragment();
        mSettingsFragment = new SettingsFragment();
        adapter.addFrag(mContactsFragment);
        adapter.addFrag(mMessagesFragment);
        adapter.addFrag(mSettingsFragment);
        mPagerMain.setAdapter(adapter);
        mPagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
                // Clickability is applied again at each drag, settle and idle change, not only
                // once a page is chosen.
                setFragmentClicks(!mSetBlur);
            }

            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int position) {
                setFragmentClicks(!mSetBlur);
                // Hides the soft keyboard on every page switch. If nothing has focus,
                // getCurrentFocus gives null, and the caught exception lets the tab update below
                // still run.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }catch (Exception e){

                }

                // Each branch sets all three icons, so exactly one tab shows as selected. For
                // example, selecting position 1 makes the messages icon selected, leaves contacts
                // and settings unselected, shows the separator, and sets the header to the chats
                // string. Only page 0 hides the separator.
                if (position == 0) {
                    mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_contact_selected);
                    mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_messages_unselected);
                    mTabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_settings_unselected);
                    mLinearSeperator.setVisibility(View.INVISIBLE);
                    mTxtHeader.setText(getString(R.string.contacts));
                }

                if (position == 1) {
                    mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_contact_unselected);
                    mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_messages_selected);
                    mTabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_settings_unselected);
                    mLinearSeperator.setVisibility(View.VISIBLE);
                    mTxtHeader.setText(getString(R.string.chats));
                }

                if (position == 2) {
                    mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_contact_unselected);
                    mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_messages_unselected);
                    mTabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon).setBackgroundResource(R.mipmap.menu_settings_selected);
                    mLinearSeperator.setVisibility(View.VISIBLE);
                    mTxtHeader.setText(getString(R.string.setttings));
                }
            }
        });
    }

}
