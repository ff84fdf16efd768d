/*
 * Button that replaces its typeface with a font loaded from the app assets. Every constructor does
 * this, so instances built in XML and in code look the same.
 */
package com.galveto.key.utility.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class HelveticaButton extends Button {


    public HelveticaButton(Context context)
    {
        super(context);
        setCustomTypeFace(context);
    }

    public HelveticaButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomTypeFace(context);
    }

    public HelveticaButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomTypeFace(context);
    }

    /**
     * createFromAsset loads the font again for each new button and throws if the asset path is
     * absent from the assets folder.
     */
    private void setCustomTypeFace(Context context)
    {
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaNeueLTPro-Lt.otf");
        setTypeface(face);
    }

}
