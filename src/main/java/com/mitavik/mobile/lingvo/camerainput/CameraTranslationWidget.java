/*
 * Home-screen widget whose single button opens CameraTranslationActivity; each update pushes the
 * same layout and click intent to all of the given widget ids in one call.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.PendingIntentFlagMaker;

public class CameraTranslationWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.camera_translation_widget);

        Intent intent = new Intent(context, CameraTranslationActivity.class);
        // Request code 0, so all instances share one immutable PendingIntent that opens camera
        // translation.
        updateViews.setOnClickPendingIntent(R.id.translateWithCamera,
                PendingIntent.getActivity(context, 0, intent, PendingIntentFlagMaker.make(0, false)));
        // All ids share one RemoteViews, so every instance gets identical content.
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
    }
}
