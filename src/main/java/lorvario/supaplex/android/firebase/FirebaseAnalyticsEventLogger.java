/*
 * Forwards analytics events from the autowired FirebaseAnalyticsAdapter to Firebase Analytics.
 * onBind gets the FirebaseAnalytics instance from the owning activity, so it has to run before any
 * event arrives. For each logEvent event, the payload's map is copied into one reused Bundle,
 * typed by each value's class, and logged under the payload's name.
 */
package lorvario.supaplex.android.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.android.GdxActivityAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.sp2.analytics.FirebaseAnalyticsAdapter;
import lorvario.sp2.analytics.FirebaseAnalyticsAdapterEvent;
import lorvario.util.lang.event.PayloadEvent;

public class FirebaseAnalyticsEventLogger extends GdxActivityAdapter {

    public FirebaseAnalytics analytics;
    @Autowired
    public FirebaseAnalyticsAdapter adapter;

    /**
     * Reused for every logged event. It is cleared before filling and again after logging, so no
     * key from one event carries into the next.
     */
    final Bundle bundle = new Bundle();

    @Override
    protected void onBind(GdxActivity owner) {
        super.onBind(owner);
        analytics = FirebaseAnalytics.getInstance(owner);
    }

    @BindMethodEvents(@Bind(".adapter.events"))
    public void onAdapterEvent(PayloadEvent event) {
        FirebaseAnalyticsAdapterEvent eventType = event.getType();
        // Only logEvent is handled, and other adapter event types are ignored.
        switch (eventType) {
            case logEvent:
                bundle.clear();
                FirebaseAnalyticsAdapter a = event.getPayload();
                Map<String, Object> map = a.map;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Any CharSequence, such as a StringBuilder, is stored in its String form.
                    // Values of any type not matched below, null included, go through
                    // String.valueOf, so a null value is logged as the string "null".
                    if (value instanceof CharSequence) {
                        bundle.putString(key, String.valueOf(value));
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, (Float) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else {
                        // fallback
                        bundle.putString(key, String.valueOf(value));
                    }
                }
                analytics.logEvent(a.name, bundle);
                bundle.clear();
                break;
        }
    }
}
