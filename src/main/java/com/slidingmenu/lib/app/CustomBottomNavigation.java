/*
 * A bottom navigation bar that can show one numeric badge over a menu item's icon. addBadge
 * creates the badge TextView on first use and keeps it in the badge field. Later calls only change
 * its text through setBadgeValue, or remove it when given zero. Nothing changes while the push
 * preference is off.
 */
package com.slidingmenu.lib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.slidingmenu.lib.R;

public final class CustomBottomNavigation extends BottomNavigationView {
    private Context context;
    private TextView badge;

    public CustomBottomNavigation(final Context context) {
        super(context);
        this.context = context;
    }

    public CustomBottomNavigation(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomBottomNavigation(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void addBadge(final int id, int number) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The push preference defaults to true; when it is off, the call returns before removing
        // or updating an existing badge.
        boolean isNotificationEnabled = sharedPreferences.getBoolean(context.getString(R.string.key_push), true);
        if (!isNotificationEnabled) {
            return;
        }
        if (number == 0) {
            if (badge != null) {
                ((ViewGroup) badge.getParent()).removeView(badge);
                badge = null;
            }
            return;
        } else if (badge != null) {
            setBadgeValue(number);
            return;
        }

        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        BottomNavigationItemView bottomNavigationItemView = null;

        // Item views inside the menu view follow menu order, so the id's menu index picks its
        // view. An id not in the menu leaves nothing to badge.
        for (int i = 0; i < getMenu().size(); i++) {
            if (getMenu().getItem(i).getItemId() == id) {
                bottomNavigationItemView = (BottomNavigationItemView) menuView.getChildAt(i);
                break;
            }
        }

        if (bottomNavigationItemView == null) {
            return;
        }

        badge = new TextView(context);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.navigation_badge_text_size));
        badge.setGravity(Gravity.CENTER);
        badge.setBackgroundResource(R.drawable.navigation_badge);
        badge.setTextColor(getResources().getColor(R.color.mitavikMainWhite));
        setBadgeValue(number);

        // The item view's first child is taken as the icon. With centre-horizontal gravity the
        // left margin moves the badge right of centre: a 24px icon and a 4px shift give 12 - 4 =
        // 8px.
        int originalImageSize = ((FrameLayout.LayoutParams) bottomNavigationItemView.getChildAt(0).getLayoutParams()).width;
        int badgeSize = getResources().getDimensionPixelSize(R.dimen.navigation_badge_size);
        FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(badgeSize, badgeSize);
        int shift = getResources().getDimensionPixelSize(R.dimen.navigation_badge_shift);
        badgeLayoutParams.leftMargin += originalImageSize / 2 - shift;
        if (getSelectedItemId() == id) {
            // For the selected item the badge is top-aligned, and its centre sits shift pixels
            // below the icon's top edge.
            badgeLayoutParams.topMargin = ((FrameLayout.LayoutParams) bottomNavigationItemView.getChildAt(0).getLayoutParams()).topMargin - badgeSize / 2 + shift;
            badgeLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            // Otherwise the badge is centred, and the bottom margin lifts it: a 24px-high icon and
            // a 4px shift lift it 8px.
            badgeLayoutParams.bottomMargin += ((FrameLayout.LayoutParams) bottomNavigationItemView.getChildAt(0).getLayoutParams()).height / 2 - shift;
            badgeLayoutParams.gravity= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        }
        badge.setLayoutParams(badgeLayoutParams);
        bottomNavigationItemView.addView(badge);
    }

    private void setBadgeValue(int number) {
        // Counts above 9 show as "9+"; smaller values, including negatives, are shown as they are.
        if (number > 9) {
            badge.setText("9+");
        } else {
            badge.setText(String.valueOf(number));
        }
    }
}
