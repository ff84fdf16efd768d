/*
 * Shows a non-cancelable custom alert on the current activity, with a message, an OK button and an
 * optional Cancel button. Every overload funnels into Show(String, CallBack, CallBack), passing
 * null for any callback it lacks, and the Exception forms show getMessage(). Nothing happens when
 * AppControl.ActiveActivity is null. Cancel stays visible only when both callbacks are given.
 * Otherwise it is hidden, and OK gets a filled background with rounded bottom corners so it spans
 * the dialog's foot.
 */
package com.galveto.inviand.views;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galveto.inviand.R;
import com.galveto.inviand.callback.CallBack;
import com.galveto.inviand.utility.AppControl;

public class MessageBox {

    public static void Show(String message) {
        Show(message, null);
    }

    public static void Show(String message, CallBack PositivePostEvent) {
        Show(message, PositivePostEvent, null);
    }

    public static void Show(Exception exception) {
        // getMessage() may be null, in which case the dialog shows no text.
        Show(exception.getMessage(), null);
    }

    public static void Show(Exception exception, CallBack PositivePostEvent) {
        Show(exception.getMessage(), PositivePostEvent, null);
    }

    public static void Show(Exception exception, CallBack PositivePostEvent, CallBack NegativePostEvent) {
        Show(exception.getMessage(), PositivePostEvent, NegativePostEvent);
    }

    public static void Show(String message, CallBack positivePostEvent, CallBack negativePostEvent) {
        // With no active activity there is nothing to attach the dialog to, so the call returns
        // silently.
        if (AppControl.ActiveActivity != null) {
            final Dialog dialog = new Dialog(AppControl.ActiveActivity);
            // The window feature must be requested before setContentView, or the platform throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            TextView txtOk = dialog.findViewById(R.id.txtOk);
            TextView txtCancel = dialog.findViewById(R.id.txtCancel);
            txtMessage.setText(message);
            // The callback runs before dismiss, so it executes while the dialog is still on
            // screen.
            txtOk.setOnClickListener(view -> {
                if (positivePostEvent != null) {
                    positivePostEvent.Invoke();
                }
                dialog.dismiss();
            });
            txtCancel.setOnClickListener(view -> {
                if (negativePostEvent != null) {
                    negativePostEvent.Invoke();
                }
                dialog.dismiss();
            });

            // Hidden when either callback is missing, so one given callback always leaves a single
            // OK button.
            if (negativePostEvent == null || positivePostEvent == null) {
                txtCancel.setVisibility(View.GONE);
                // The radii come in x,y pairs for top-left, top-right, bottom-right and
                // bottom-left. The four zeros keep the top corners square, and the bottom two
                // corners curve by 8 dp each.
                float[] radi = {0f, 0f, 0f, 0f, convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(8), convertDpToPixel(8)};
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadii(radi);
                gradientDrawable.setColor(Color.parseColor("#417650"));
                txtCancel.setVisibility(View.GONE);
                txtOk.setBackground(gradientDrawable);
            }
            dialog.show();
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 8 dp on a 480 dpi screen is 8 × 3 = 24
     * px. It needs ActiveActivity to be non-null, which Show has already checked.
     */
    private static float convertDpToPixel(float dp){
        Resources resources = AppControl.ActiveActivity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
