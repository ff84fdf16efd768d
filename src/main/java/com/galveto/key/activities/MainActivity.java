/*
 * Adds a lock overlay on top of the main screen and runs three timers around it: an auto-lock
 * delay that re-adds the overlay, a screen-saver delay that opens MatrixActivity while locked, and
 * a minute-based countdown that starts RevokeService. Unlocking, either through the overlay's
 * listener or a RESULT_OK from MatrixActivity with request code 1023, removes the overlay,
 * re-enables fragment clicks, restarts auto-lock and cancels the screen saver. The locked flag is
 * persisted through CacheUtility on each change and read back in onResume, so the overlay returns
 * after the activity is resumed or recreated. The revoke countdown resumes from a timestamp saved
 * in onDestroy.
 */
package com.galveto.key.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.galveto.inviand.socket.SocketIntance;
import com.galveto.key.activities.settings.LockChooseActivity;
import com.galveto.key.service.RevokeService;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseMainActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.LockListener;
import com.galveto.key.utility.views.MyFrameLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseMainActivity {
    /**
     * Posted on mHandlerAutoLock by startAutoLockTimer; when it fires the screen locks again.
     */
    protected Runnable mAutoLockRunnable = this::addBlurLayout;
    /** The running revoke countdown, ended when the activity is destroyed. */
    private Disposable mRevokeTimer;

    /**
     * Posted on mHandlerScreenSaver while locked; 1023 is the request code onActivityResult checks
     * before unlocking.
     */
    protected Runnable mRunScreenSaver = () -> {
        mPagerMain.setVisibility(View.VISIBLE);
        Intent i = new Intent(MainActivity.this, MatrixActivity.class);
        startActivityForResult(i, 1023);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImgMainLock.setOnClickListener(v -> {

            // An empty lock type means no lock has been configured, so the user is sent to choose
            // one instead of locking.
            if (AppParameters.sLockType.isEmpty())
                startActivity(new Intent(this, LockChooseActivity.class));
            else
                addBlurLayout();
        });

        // A value of 23 skips the revoke countdown; any other value is treated as minutes.
        if (AppParameters.sAutoRevokeTimer != 23)
            checkAutoRevokeMessages();

    }

    /**
     * Compares now with the timestamp saved in onDestroy. Example: sAutoRevokeTimer 30 and a save
     * 10 minutes ago puts futureTime 20 minutes ahead, so pastTime is 10 and the countdown runs 20
     * minutes; had 40 minutes passed, the service would start at once.
     */
    private void checkAutoRevokeMessages() {
        long lastCachedTimeStamp = CacheUtility.getLastTimeStamp(this);
        long currentTime = System.currentTimeMillis();
        int myAutoRevokeTimerDelay = AppParameters.sAutoRevokeTimer * 1000 * 60;
        long futureTime = lastCachedTimeStamp + myAutoRevokeTimerDelay;
        if (currentTime > futureTime) {
            startRevokeService();
        } else {
            // Integer division drops partial minutes, so elapsed time rounds down and the
            // remaining count is in whole minutes.
            long pastTime = (currentTime - lastCachedTimeStamp) / (1000 * 60);
            int count = (int) (AppParameters.sAutoRevokeTimer - pastTime);
            startTimer(count);
        }

    }

    void startTimer(int count) {
        System.out.println("count = [" + count + "]");
        // Emits one tick per minute and completes after count ticks; only completion is handled,
        // so the countdown lasts count minutes.
        Observable.interval(1, TimeUnit.MINUTES).take(count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }


    private Observer<Long> getObserver() {

        return new Observer<Long>() {



            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can dispose the latest countdown.
                mRevokeTimer = d;
            }

            @Override
            public void onNext(Long value) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                System.out.println("MainActivity.onComplete");
                // Runs on the main thread because of observeOn in startTimer.
                startRevokeService();
            }
        };
    }

    /**
     * Starting the service also starts a full-length countdown, so revocation repeats every
     * sAutoRevokeTimer minutes while the activity lives.
     */
    private void startRevokeService() {
        startService(new Intent(getApplicationContext(), RevokeService.class));
        startTimer(AppParameters.sAutoRevokeTimer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRevokeTimer != null)
            mRevokeTimer.dispose();
        // Recorded on every destroy, so the next checkAutoRevokeMessages measures elapsed time
        // from when this activity last closed.
        saveLastTime();

    }

    private void saveLastTime() {
        CacheUtility.setLastTimeStamp(getApplicationContext(), System.currentTimeMillis());
    }

    public void addBlurLayout() {
        // An existing overlay is removed first so a second one is not stacked on mRoot.
        if (mMyFrameLayout != null)
            clearBlurView();

        CoordinatorLayout.LayoutParams layoutParams =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mMyFrameLayout = new MyFrameLayout(this, 1.0f, Color.TRANSPARENT);
        mMyFrameLayout.setLayoutParams(layoutParams);

        mMyFrameLayout.addLockListener(new LockListener() {
            @Override
            public void onLocked() {

            }

            @Override
            public void onSucces() {
                // Unlock path from the overlay itself; it does the same steps as the RESULT_OK
                // branch in onActivityResult.
                clearBlurView();
                setFragmentClicks(true);
                startAutoLockTimer();
                stopScreenSaverTimer();
            }
        });
        // Persisting the flag lets onResume re-lock later; auto-lock is stopped because the screen
        // is already locked.
        mSetBlur = true;
        CacheUtility.setBlur(this, mSetBlur);
        stopAutoLockTimer();

        mImgMainLock.setVisibility(View.GONE);
        mRoot.addView(mMyFrameLayout);
        mBlurView.setVisibility(View.VISIBLE);

        setFragmentClicks(false);

        startScreenSaverTimer();

    }

    private void startScreenSaverTimer() {
        // 23 disables the screen saver; otherwise the map value is multiplied by 1000 because
        // postDelayed takes milliseconds, e.g. 60 becomes 60000.
        if (mScreenSaverTime != 23) {
            mPostScreenSaver = AppParameters.mapScreenSaverTimes.get(mScreenSaverTime) * 1000;
            mHandlerScreenSaver.postDelayed(mRunScreenSaver, mPostScreenSaver);
        }
    }

    private void stopScreenSaverTimer() {
        if (mScreenSaverTime != 23)
            mHandlerScreenSaver.removeCallbacks(mRunScreenSaver);
    }

    private void startAutoLockTimer() {
        if (mAutoLockTime != 23) {
            // Uses the same value map as the screen saver, keyed by mAutoLockTime.
            mAutoPostLock = AppParameters.mapScreenSaverTimes.get(mAutoLockTime) * 1000;
            mHandlerAutoLock.postDelayed(mAutoLockRunnable, mAutoPostLock);
        }
    }

    private void stopAutoLockTimer() {
        mHandlerAutoLock.removeCallbacks(mAutoLockRunnable);
    }

    private void clearBlurView() {
        mSetBlur = false;
        CacheUtility.setBlur(this, mSetBlur);
        mMyFrameLayout.getImgFrameLock().setVisibility(View.GONE);
        mRoot.removeView(mMyFrameLayout);
        // Nulling the field is what addBlurLayout checks to know whether an overlay is attached.
        mMyFrameLayout = null;
        mPagerMain.setVisibility(View.VISIBLE);
        mImgMainLock.setVisibility(View.VISIBLE);
        mPagerMain.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        mBlurView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MatrixActivity sets RESULT_OK only after a successful unlock and ignores back presses,
        // so any other result leaves the screen locked.
        if (resultCode == RESULT_OK && requestCode == 1023) {
            clearBlurView();
            setFragmentClicks(true);
            startAutoLockTimer();
            stopScreenSaverTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-lock is paused in the background; onResume reposts it with freshly read settings.
        stopAutoLockTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocketIntance.getInstance().clearSelectedSessinId();
        mScreenSaverTime = CacheUtility.getTimerToScreenSaver(getApplicationContext());
        mAutoLockTime = CacheUtility.getTimerToLock(getApplicationContext());
        // Restores the persisted lock state, so a lock left in place by MatrixActivity or an
        // earlier run is shown again.
        mSetBlur = CacheUtility.blured(this);
        startAutoLockTimer();
        if (mSetBlur)
            addBlurLayout();
    }

}
