/*
 * Bottom navigation bar that can lay one numeric badge over a chosen item's icon. addBadge
 * creates, updates or removes the single badge TextView kept in a field, and setBadgeValue formats
 * its text. Nothing happens while the push preference, on by default, is turned off, and that
 * includes removing a badge.
 */
package com.mitavik.mobile.lingvo;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;

public final class CustomBottomNavigation extends BottomNavigationView {

    /**
     * Kept from the constructor to read preferences and resources and to create the badge view.
     */
    private Context context;

    /**
     * The only badge; null when none is shown.
     */
    private TextView badge;

    public CustomBottomNavigation(Context context) {
        super(context);
        this.context = context;
    }

    public CustomBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomBottomNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void addBadge(int menuItemId, int messagesCount) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_push), true))
            return;
        if (messagesCount == 0) {
            if (badge != null) {
                // remove shown badge
                ((ViewGroup) badge.getParent()).removeView(badge);
                badge = null;
            }
        } else {
            // An existing badge only gets new text; its item and position stay as first placed.
            if (badge != null) {
                setBadgeValue(messagesCount);
                return;
            }
            // Relies on the menu view being the first child and on its item views following menu
            // order, so that index i in the menu matches child i.
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) getChildAt(0);
            BottomNavigationItemView menuItemView = null;
            for (int i = 0; i < getMenu().size(); i++) {
                if (getMenu().getItem(i).getItemId() == menuItemId) {
                    menuItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(i);
                    break;
                }
            }
            // An id that is not in the menu adds no badge.
            if (menuItemView == null) {
                return;
            }
            badge = new TextView(context);
            badge.setTypeface(null, Typeface.BOLD);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.navigation_badge_text_size));
            badge.setGravity(Gravity.CENTER);
            badge.setBackgroundResource(R.drawable.navigation_badge);
            badge.setTextColor(getResources().getColor(R.color.mitavikMainWhite));
            setBadgeValue(messagesCount);
            int badgeSize = getResources().getDimensionPixelSize(R.dimen.navigation_badge_size);
            FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) menuItemView.getChildAt(0).getLayoutParams();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(badgeSize, badgeSize);
            int shift = getResources().getDimensionPixelSize(R.dimen.navigation_badge_shift);
            // Margins come from the icon's layout params at creation time; for example, a 24 px
            // wide icon with a 4 px shift gives a left margin of 8 px.
            layoutParams.leftMargin = iconLayoutParams.width / 2 - shift;
            // For the selected item the badge is anchored at the top, offset from the icon's own
            // top margin. Otherwise it is centered and pushed up by a bottom margin. The placement
            // is computed once and is not redone when the selection changes later.
            if (getSelectedItemId() == menuItemId) {
                layoutParams.topMargin = iconLayoutParams.topMargin - badgeSize / 2 + shift;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            } else {
                layoutParams.bottomMargin = iconLayoutParams.height / 2 - shift;
                layoutParams.gravity = Gravity.CENTER;
            }
            badge.setLayoutParams(layoutParams);
            menuItemView.addView(badge);
        }
    }

    private void setBadgeValue(int badgeValue) {
        // Counts above 9 show as "9+", so 12 reads "9+" and 9 reads "9". The badge must already
        // exist.
        if (badgeValue > 9)
            badge.setText("9+");
        else
            badge.setText(String.valueOf(badgeValue));
    }
}
