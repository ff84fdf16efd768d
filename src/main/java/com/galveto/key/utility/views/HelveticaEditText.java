/*
 * EditText that loads the light Helvetica asset font in each of its constructors, so the field
 * always shows that typeface whichever way it is created.
 */
package com.galveto.key.utility.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class HelveticaEditText extends EditText {


    public HelveticaEditText(Context context)
    {
        super(context);
        setCustomTypeFace(context);
    }

    public HelveticaEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomTypeFace(context);
    }

    public HelveticaEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomTypeFace(context);
    }

    /**
     * The font file is read from assets each time a field is constructed, and a missing asset
     * makes createFromAsset throw.
     */
    private void setCustomTypeFace(Context context)
    {
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaNeueLTPro-Lt.otf");
        setTypeface(face);
    }

}
