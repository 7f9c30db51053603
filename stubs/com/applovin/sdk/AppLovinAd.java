// Stand-in for an ad that the AppLovin SDK filled (see AppLovinSdk). A banner or MREC is a plain
// coloured view; a full-screen ad is a dialog with a placeholder and a Close button. A tap on the
// placeholder is a click; Close hides the ad (and rewards a rewarded one).
package com.applovin.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AppLovinAd {
    private final Context context;
    private final String adUnitId;
    private final String format;
    private final Map<String, Object> extraParameters;
    private final boolean testMode;
    private final int widthDp;
    private final int heightDp;
    private TextView view;
    private Dialog dialog;
    private boolean destroyed;

    AppLovinAd(Context context, String adUnitId, String format, int widthDp, int heightDp,
            Map<String, Object> extraParameters, boolean testMode) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.format = format;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.extraParameters = extraParameters == null ? Collections.emptyMap() : new HashMap<>(extraParameters);
        this.testMode = testMode;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public Map<String, Object> getExtraParameters() {
        return extraParameters;
    }

    /** The view of a banner or MREC, sized as loaded; null for a full-screen ad. */
    public View getView() {
        if (!isViewFormat()) return null;
        if (view == null) {
            view = placeholder(context, "MREC".equals(format) ? 0xFF2E7D32 : 0xFF1565C0);
            float density = context.getResources().getDisplayMetrics().density;
            int width = widthDp > 0 ? Math.round(widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(new FrameLayout.LayoutParams(width, Math.round(heightDp * density)));
        }
        return view;
    }

    /** Shows a full-screen ad, or starts the reports of a banner's view. */
    public void show(Activity activity, AppLovinAdListener listener) {
        if (destroyed) {
            listener.onAdDisplayFailed(this, "ad destroyed");
            return;
        }
        if (isViewFormat()) {
            getView().setOnClickListener(v -> listener.onAdClicked(this));
        } else {
            FrameLayout root = new FrameLayout(activity);
            TextView body = placeholder(activity, "REWARDED".equals(format) ? 0xFF6A1B9A : 0xFFC62828);
            body.setOnClickListener(v -> listener.onAdClicked(this));
            root.addView(body, new FrameLayout.LayoutParams(-1, -1));
            Button close = new Button(activity);
            close.setText("Close");
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(root);
            close.setOnClickListener(v -> {
                dialog.dismiss();
                if ("REWARDED".equals(format)) listener.onUserRewarded(this);
                listener.onAdHidden(this);
            });
            dialog.show();
        }
        listener.onAdDisplayed(this);
        listener.onAdRevenuePaid(this);
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null) dialog.dismiss();
    }

    private boolean isViewFormat() {
        return "BANNER".equals(format) || "MREC".equals(format);
    }

    private TextView placeholder(Context context, int color) {
        TextView text = new TextView(context);
        text.setBackgroundColor(color);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText((testMode ? "Test Ad" : "Ad") + " · " + format);
        Log.i(AppLovinSdk.TAG, "shows \"" + text.getText() + "\" for " + adUnitId);
        return text;
    }
}
