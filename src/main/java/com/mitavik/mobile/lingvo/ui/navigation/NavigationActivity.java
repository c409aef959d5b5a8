/*
 * Base activity that adds a navigation drawer to a screen. It provides a toolbar toggle that opens
 * and closes the drawer, acts as an up button, or shows a badge for a marketing announcement. It
 * also shows menu items according to presenter checks and an announcement header at the top of the
 * drawer. onCreate calls setupDrawer before setupNavigation, and that order is required:
 * setupNavigation ends in updateAnnouncements, which uses drawerToggle. Later model changes arrive
 * through applyViewElement and refresh the announcements, the promotion items or the presenter's
 * dictionary state. While the drawer is open, keyboard hiding and restoring on pause and resume
 * are suppressed, and Back closes the drawer first.
 */
package com.mitavik.mobile.lingvo.ui.navigation;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mitavik.mobile.lingvo.application.AnalyticsInteractor;
import com.mitavik.mobile.lingvo.application.model.Scenario;
import com.mitavik.mobile.lingvo.communication.announcements.Announcement;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalChannel;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.tools.text.TextUtils;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardActivity;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;
import com.google.android.material.navigation.NavigationView;

public abstract class NavigationActivity extends ClipboardActivity {

    public ActionBarDrawerToggle drawerToggle;

    public MenuItem newMenuItem;
    public MenuItem saleMenuItem;
    public MenuItem announcementMenuItem;
    public Menu navigationMenu;

    public View headerAnnouncement;
    public ImageView headerAnnouncementImage;
    public TextView headerAnnouncementBody;
    public TextView headerAnnouncementTitle;
    public View headerPlaceholder;

    /**
     * True only while the badged icon replaces the drawer indicator; read when the drawer opens to
     * decide whether to log the badge event.
     */
    public boolean marketingAnnouncementBadgeIsShown = false;

    @Override public void applyViewElement(ViewElement viewElement, @Nullable Object params) {
        // Only this class's own elements are handled here; any other element is passed to the
        // superclass.
        if (viewElement instanceof NavigationActivity.Element) {
            switch ((Element) viewElement) {
                case ANNOUNCEMENT_CHANGE:
                    updateAnnouncements();
                    break;
                case DICTIONARY_CHANGE:
                    getPresenter().onDictionarySetChange();
                    break;
                case PACKAGE_CHANGE:
                    updatePromotionMenuItems();
                    break;
                default:
                    // Not reached with the three current constants; it makes a constant added
                    // later without a case fail loudly.
                    throw new IllegalArgumentException("Not handled view element " + viewElement);
            }
        } else {
            super.applyViewElement(viewElement, params);
        }
    }

    @Override public NavigationPresenter getPresenter() {
        return (NavigationPresenter) presenter;
    }

    @Override public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer was already closed does the
        // default Back handling run.
        if (!closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    @Override public final void hideKeyboardOnPauseIfShown() {
        // With the drawer open the keyboard is left alone here; the drawer listener hides it on
        // open and tries to restore it on close.
        if (!getDrawer().isDrawerOpen(GravityCompat.START)) {
            super.hideKeyboardOnPauseIfShown();
        }
    }

    public final void hideUpIcon() {
        // Re-evaluating the badge also re-enables the drawer indicator, and syncState then redraws
        // the toggle icon to match.
        manageDisplayOption(ActionBar.DISPLAY_HOME_AS_UP, false);
        manageMarketingAnnouncementBadge();
        drawerToggle.syncState();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped if the superclass already decided to finish the activity.
        if (isFinishing()) {return;}
        setupDrawer();
        setupNavigation();
    }

    @Override public void onResume() {
        super.onResume();
        if (getPresenter().checkIfDrawerHasNewInformationForUser()) {
            // The drawer opens 2000 ms after resume, only when the presenter reports new
            // information for the user.
            TaskExecutor.getInstance().executeDelayedUiTask(new Runnable() {
                @Override public void run() {
                    getDrawer().openDrawer(GravityCompat.START);
                }
            }, 2000);
        }
    }

    @Override public final void tryToRestoreKeyboardOnResumeIfNeeded() {
        if (!getDrawer().isDrawerOpen(GravityCompat.START)) {
            super.tryToRestoreKeyboardOnResumeIfNeeded();
        }
    }

    public final void updateOptionalMenuItems() {
        // Null until setupNavigation has read the menu, so calls made earlier have no effect.
        if (navigationMenu == null) {
            return;
        }
        manageMenuItem(R.id.textTranslation, getPresenter().textTranslationIsAvailable());
        boolean graphicTranslationIsAvailable = getPresenter().graphicTranslationIsAvailable();
        // Video translation needs a camera in addition to graphic translation being available;
        // image translation needs only the latter.
        if (getPresenter().deviceHasCamera()) {
            manageMenuItem(R.id.videoTranslation, graphicTranslationIsAvailable);
        } else {
            manageMenuItem(R.id.videoTranslation, false);
        }
        manageMenuItem(R.id.imageTranslation, graphicTranslationIsAvailable);
        manageMenuItem(R.id.installedDictionaries, getPresenter().installedDictionariesExist());
        manageMenuItem(R.id.buyOnline, NavigationPresenter.userCountryIsRussia());
    }

    public final boolean closeDrawerIfOpen() {
        if (getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    public final void colorMenuItemTitle(MenuItem menuItem, @ColorRes int colorRes) {
        menuItem.setTitle(TextUtils.colorText(menuItem.getTitle(), colorRes));
    }

    public final void manageMarketingAnnouncementBadge() {
        // Resets to the plain hamburger icon first, so each early return below leaves no badge
        // shown.
        drawerToggle.setDrawerIndicatorEnabled(true);
        marketingAnnouncementBadgeIsShown = false;
        Announcement announcementToShow = getPresenter().getAnnouncementToShow();
        if (announcementToShow == null) {
            return;
        }
        if (announcementToShow.channel != OneSignalChannel.MARKETING) {
            return;
        }
        // A badge is shown only for an announcement that exists, is on the marketing channel and
        // is to be shown intrusively.
        if (!announcementToShow.toShowIntrusively()) {
            return;
        }
        // Disabling the indicator lets the home-as-up drawable take its place, so the badged menu
        // icon appears instead of the hamburger.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle
                .setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_badged_menu));
        marketingAnnouncementBadgeIsShown = true;
    }

    public final void manageMenuItem(int id, boolean visible) {
        MenuItem menuItem = navigationMenu.findItem(id);
        // A checked item is never hidden, since it marks the current screen; a request to show an
        // item is always applied.
        if (!visible && menuItem.isChecked()) {
            return;
        }
        menuItem.setVisible(visible);
    }

    public abstract int getNavigationMenuItemId();

    public final void setupDrawer() {
        getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        // Hamburger toggle icon
        if (getSupportActionBar() == null) {
            // The drawer toggle and its display options need a support action bar.
            throw new IllegalStateException("No action bar available");
        }
        int options =
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME;
        getSupportActionBar().setDisplayOptions(options);
        drawerToggle = new ActionBarDrawerToggle(
                this, getDrawer(), getToolbar(),
                R.string.contentDescriptionOpenNavigationDrawer, R.string.contentDescriptionCloseNavigationDrawer);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With the up option on, the toolbar icon acts as up navigation; otherwise it
                // toggles the drawer.
                if (displayOptionIsEnabled(ActionBar.DISPLAY_HOME_AS_UP)) {
                    onUpButtonClick();
                } else if (getDrawer().isDrawerVisible(GravityCompat.START)) {
                    getDrawer().closeDrawer(GravityCompat.START);
                } else {
                    getDrawer().openDrawer(GravityCompat.START);
                }
            }
        });
        // Registered so the toggle icon follows the drawer's open state.
        getDrawer().addDrawerListener(drawerToggle);
        getDrawer().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override public void onDrawerOpened(View drawerView) {
                // The presenter check runs again here, but unlike in onResume its boolean result
                // is not used.
                getPresenter().checkIfDrawerHasNewInformationForUser();
                hideKeyboardIfShown(drawerView, true);
                if (marketingAnnouncementBadgeIsShown) {
                    AnalyticsInteractor.getInstance().logEvent("open_drawer_with_badge");
                }
            }

            @Override public void onDrawerClosed(View drawerView) {
                // Closing informs the presenter, then tries to restore the keyboard that
                // onDrawerOpened hid.
                getPresenter().makeMarketingAnnouncementNotIntrusive();
                tryToRestoreKeyboardIfNeeded();
            }

            @Override public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Sets up the navigation view
     */
    public final void setupNavigation() {
        final NavigationView navigation = (NavigationView) findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                getPresenter().onMenuItemClick(item.getItemId());
                getDrawer().closeDrawer(GravityCompat.START);
                // Posted so it runs after the current event handling, putting the check mark back
                // on this activity's own item rather than leaving it on the tapped one.
                getDrawer().post(new Runnable() {
                    @Override public void run() {
                        navigation.setCheckedItem(getNavigationMenuItemId());
                    }
                });
                return true;
            }
        });
        navigation.setCheckedItem(getNavigationMenuItemId());

        // Assigned before updateOptionalMenuItems is called below, so that method's null check
        // does not skip it.
        navigationMenu = navigation.getMenu();
        newMenuItem = navigationMenu.findItem(R.id.newDictionaries);
        colorMenuItemTitle(newMenuItem, R.color.packageNew);
        saleMenuItem = navigationMenu.findItem(R.id.discountedDictionaries);
        colorMenuItemTitle(saleMenuItem, R.color.mitavikAdditionalOrangeVariant1);
        updateOptionalMenuItems();
        announcementMenuItem = navigationMenu.findItem(R.id.announcement);
        colorMenuItemTitle(announcementMenuItem, R.color.mitavikAdditionalGreenWarm);

        View headerView = navigation.getHeaderView(0);
        headerAnnouncement = headerView.findViewById(R.id.announcement);
        headerAnnouncementBody = (TextView) headerView.findViewById(R.id.body);
        // The image and title ids come from a different package's R class than the other header
        // views.
        headerAnnouncementImage = (ImageView) headerView.findViewById(com.mitavik.mobile.rtr.R.id.image);
        headerAnnouncementTitle = (TextView) headerView.findViewById(com.mitavik.mobile.rtr.R.id.title);
        headerPlaceholder = headerView.findViewById(R.id.placeholder);
        // Must run last, since it uses announcementMenuItem and the header views assigned above.
        updateAnnouncements();
    }

    public final void updateAnnouncements() {
        manageMarketingAnnouncementBadge();
        // The menu entry's visibility comes from its own presenter check, separate from whether
        // the header shows an announcement.
        announcementMenuItem.setVisible(getPresenter().marketingAnnouncementExists());

        final Announcement announcementToShow = getPresenter().getAnnouncementToShow();
        if (announcementToShow == null) {
            // With no announcement, the placeholder takes the header's place and nothing else is
            // updated.
            headerPlaceholder.setVisibility(View.VISIBLE);
            headerAnnouncement.setVisibility(View.GONE);
            return;
        } else {
            headerPlaceholder.setVisibility(View.GONE);
            headerAnnouncement.setVisibility(View.VISIBLE);
        }
        headerAnnouncement.setBackgroundColor(announcementToShow.backgroundColor);
        if (announcementToShow.hasAction()) {
            headerAnnouncement.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    getDrawer().closeDrawer(GravityCompat.START);
                    announcementToShow.performAction(NavigationActivity.this, Scenario.PURCHASE_VIA_ANNOUNCEMENT_IN_DRAWER);
                    if (announcementToShow.channel == OneSignalChannel.MARKETING) {
                        AnalyticsInteractor.getInstance().logEvent("perform_marketing_action_from_drawer");
                    }
                }
            });
        } else {
            // Clears any listener left from an earlier announcement so a tap cannot run a stale
            // action.
            headerAnnouncement.setOnClickListener(null);
        }
        // The title starts hidden and is shown only when the announcement has one; the image below
        // is likewise cleared and hidden first, so nothing from a previous announcement lingers.
        headerAnnouncementTitle.setVisibility(View.GONE);
        if (announcementToShow.title != null) {
            headerAnnouncementTitle.setVisibility(View.VISIBLE);
            headerAnnouncementTitle.setText(announcementToShow.title);
            headerAnnouncementTitle.setTextColor(announcementToShow.textColor);
        }
        headerAnnouncementBody.setText(announcementToShow.body);
        headerAnnouncementBody.setTextColor(announcementToShow.textColor);
        headerAnnouncementImage.setImageURI(null);
        headerAnnouncementImage.setVisibility(View.GONE);

        Uri imageUri = announcementToShow.getImageUri();
        if (imageUri != null) {
            headerAnnouncementImage.setImageURI(imageUri);
            headerAnnouncementImage.setVisibility(View.VISIBLE);
        }
    }

    public final void updatePromotionMenuItems() {
        // Each promotion item is visible only when the presenter finds packages tied to that
        // promotion.
        newMenuItem.setVisible(getPresenter().promotionRelatedPackagesExist(Promotion.NEW));
        saleMenuItem.setVisible(getPresenter().promotionRelatedPackagesExist(Promotion.SALE));
    }

    /**
     * Change notifications that NavigationActivity handles itself in applyViewElement; each
     * constant maps to one refresh action.
     */
    public enum Element implements ViewElement {
        ANNOUNCEMENT_CHANGE,
        DICTIONARY_CHANGE,
        PACKAGE_CHANGE
    }
}
