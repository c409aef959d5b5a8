// Stands in for the system's delivery of Activity.createPendingResult (Robolectric returns null):
// sending such a PendingIntent brings the result to the activity's onActivityResult on the main thread.
package com.mitavik.stubs.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records each pending result's activity and request code in a weak map keyed by the broadcast
 * PendingIntent it makes; send looks that intent up and posts dispatchActivityResult to the main
 * looper, where a result for an activity destroyed by then is dropped, and hands any other
 * PendingIntent to Robolectric's own send.
 */
public final class ShadowPendingResult {
    private static final Map<PendingIntent, Object[]> targets = new WeakHashMap<>();

    @Implements(Activity.class)
    public static class ResultActivity extends ShadowActivity {
        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            final Intent key = new Intent(data).setAction("com.mitavik.stubs.host.RESULT." + System.identityHashCode(realActivity));
            final PendingIntent pending = PendingIntent.getBroadcast(realActivity, requestCode, key, flags | PendingIntent.FLAG_IMMUTABLE);
            synchronized (targets) {
                targets.put(pending, new Object[]{realActivity, requestCode});
            }
            return pending;
        }
    }

    @Implements(PendingIntent.class)
    public static class ResultPendingIntent extends ShadowPendingIntent {
        @RealObject private PendingIntent real;

        @Override
        @Implementation
        protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
            final Object[] target;
            synchronized (targets) {
                target = targets.get(real);
            }
            if (target == null) {
                super.send(context, code, intent);
                return;
            }
            final Activity activity = (Activity) target[0];
            final int requestCode = (Integer) target[1];
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed()) return;
                    ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                            ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                            ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, intent),
                            ClassParameter.from(String.class, "pending result"));
                }
            });
        }
    }
}
