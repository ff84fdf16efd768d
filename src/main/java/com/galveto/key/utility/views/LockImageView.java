/*
 * ImageView used as a lock toggle. It switches between closed and open lock icons on request. Once
 * addOnClick is called, the first tap blurs a captured root view into another image, and each blur
 * change is reported through BlurListener.
 */
package com.galveto.key.utility.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galveto.key.R;

import jp.wasabeef.blurry.Blurry;

public class LockImageView extends ImageView {
    private MyFrameLayout mFrameLayout;
    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    private Context mContext;
    private View mRootView;
    private ImageView mIntoImageView;
    private boolean mIsBlur;
    private BlurListener mBlurListener;
    public LockImageView(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public LockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initView();
    }

    public LockImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initView();
    }

    private void initView() {



    }



    /**
     * Receives addedBlur after the first tap's blur is drawn and clearBlur on each later tap; this
     * class does not clear the blurred image itself.
     */
    public interface BlurListener{
        void addedBlur();
        void clearBlur();
    }

    public void setCloseIcon(){
       setImageResource(R.mipmap.icon_lock_close);
    }

    public void setOpenIcon(){
        setImageResource(R.mipmap.icon_lock_open);
    }
    /**
     * Only the first tap blurs: it draws a radius-25 capture of rootView into intoImageView and
     * sets mIsBlur. mIsBlur is never reset in this class, so every later tap only calls clearBlur.
     */
    public void addOnClick(View rootView, ImageView intoImageView, BlurListener blurListener){
        // blurListener must be non-null, because the click handler calls it without a check.
        mRootView=rootView;
        mIntoImageView=intoImageView;
        mBlurListener=blurListener;
        setOnClickListener(view -> {
            if(!mIsBlur){
                mIsBlur=true;
                // Blurry captures rootView as it looks at tap time, blurs it with radius 25 and
                // draws the result into intoImageView.
                Blurry.with(mContext).radius(25).capture(mRootView).into(mIntoImageView);
                mBlurListener.addedBlur();
            }
            else{
                mBlurListener.clearBlur();

            }
        });
    }
}
