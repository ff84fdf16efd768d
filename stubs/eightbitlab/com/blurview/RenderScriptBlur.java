// Stand-in for BlurView's RenderScriptBlur: a plain marker; the stand-in BlurView draws no blur.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context, boolean canModifyBitmap) {
    }
}
