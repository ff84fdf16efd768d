/*
 * TextView that picks one of four asset fonts from a style attribute read from XML. The two
 * attribute-taking constructors read the attribute and apply the matching font. The context-only
 * constructor applies none and keeps the platform default typeface. A callback can also be stored
 * through addCallBackLetter.
 */
package com.galveto.key.utility.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galveto.inviand.callback.CallBackWithArgument;
import com.galveto.key.R;

public class HelveticaTextView extends TextView {

    String style;
    CallBackWithArgument<String> callBack;
    /**
     * No attributes are available here, so initView is skipped and no custom font is set.
     */
    public HelveticaTextView(Context context) {
        super(context);
    }
    public HelveticaTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    public HelveticaTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }
    private void setTypeFaceNormal(Context context){
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaNeueLTPro-Lt.otf");
        setTypeface(face);
    }

    private void setTypeFaceHv(Context context){
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaHv.ttf");
        setTypeface(face);
    }

    private void setTypeFaceThn(Context context){
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaThn.ttf");
        setTypeface(face);
    }

    private void setTypeFaceMedium(Context context){
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaNeue-Medium.otf");
        setTypeface(face);
    }

    private void initView(final Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HelveticaTextView);

        try {
            // Index 0 is the first attribute of the HelveticaTextView styleable. The array is
            // recycled in finally, so it is released even if reading fails.
            style = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }
        // Matching is exact and case-sensitive: 'bold' gives the Hv font, 'thin' gives Thn and
        // 'medium' gives Medium. Anything else, or no attribute at all, gives the light Neue font;
        // for example, 'Bold' falls through to the light font.
        if (style != null) {
            if (style.equals("bold"))
                setTypeFaceHv(context);
            else if (style.equals("thin"))
                setTypeFaceThn(context);
            else if (style.equals("medium"))
                setTypeFaceMedium(context);
            else
                setTypeFaceNormal(context);
        } else {
            setTypeFaceNormal(context);
        }
    }

    /**
     * A null argument keeps any callback already stored. The exception built in that case is
     * caught immediately, so nothing reaches the caller.
     */
    public void addCallBackLetter(CallBackWithArgument<String> callBack){
        if(callBack!=null){
            this.callBack=callBack;
        }
        else {
            try {
                throw new Exception("CallBackNotFoundException:Callback cannot be empty");
            } catch (Exception e) {

            }
        }
    }


}
