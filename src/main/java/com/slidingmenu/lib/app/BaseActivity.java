/*
 * Applies the application theme before each subclass activity is created and, once its layout
 * exists, wires an optional bottom navigation bar through ThisApp.getApp(). The application
 * decides the theme, whether the image translation item stays and which activity each item opens.
 * A subclass reports its own item via getNavigationItemId so the bar highlights it.
 */
package com.slidingmenu.lib.app;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.slidingmenu.lib.R;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views inflated during creation use it.
        if (toOverrideTheme()) {
            setTheme(ThisApp.getApp().getThemeId());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass has set its content view; layouts without a
        // bottom_navigation view are left alone.
        final BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigation == null) {
            return;
        }
        if (!ThisApp.getApp().toEnableImageTranslation()) {
            bottomNavigation.getMenu().removeItem(R.id.image_translation);
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Only when image translation is enabled, labels are hidden if the screen width in
            // density-independent units is below the min_screen_width_to_show_labels dimension.
            if (((float) displayMetrics.widthPixels / displayMetrics.density) < (getResources().getDimension(R.dimen.min_screen_width_to_show_labels) / displayMetrics.density)) {
                bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
            }
        }

        int navigationItemId = getNavigationItemId();
        if (navigationItemId != 0) {
            bottomNavigation.setSelectedItemId(navigationItemId);
        }

        BottomNavigationView.OnNavigationItemSelectedListener onBottomNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Class<?> activityClassToNavigate = ThisApp.getApp().getActivityClassToNavigate(item.getItemId());
                if (activityClassToNavigate == null) {
                    return false;
                }
                Intent launchIntent = new Intent(BaseActivity.this, activityClassToNavigate);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Tapping the item that is already selected adds CLEAR_TOP, so activities above
                // the target are cleared rather than it only being reordered to the front.
                if (bottomNavigation.getSelectedItemId() == item.getItemId()) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(launchIntent);
                // Returning false leaves the bar's highlight unchanged; the launched activity
                // marks its own item in its own onPostCreate.
                return false;
            }
        };

        bottomNavigation.setOnNavigationItemSelectedListener(onBottomNavigationItemSelectedListener);
    }

    protected boolean toOverrideTheme() {
        return true;
    }

    protected int getNavigationItemId() {
        return 0;
    }
}
