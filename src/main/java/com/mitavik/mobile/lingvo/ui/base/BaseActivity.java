/*
 * Base for screens that pair an activity with a presenter held as a ViewModel. onCreate applies
 * the theme, obtains the presenter, may hand off to the splash, builds the drawer and toolbar
 * frame and attaches the presenter; onPostCreate then lets the presenter show its view elements.
 * Lifecycle and permission callbacks reach the presenter only while its view is this instance, and
 * onResume may recreate the screen or put onboarding or a marketing announcement over it.
 */
package com.mitavik.mobile.lingvo.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.announcements.Announcement;
import com.mitavik.mobile.lingvo.communication.announcements.Announcements;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalChannel;
import com.mitavik.mobile.lingvo.market.R;

/**
 * Activity with a presenter. Its frame (drawer, navigation view, toolbar) exists right after
 * onCreate, and setContentView puts the subclass layout into the frame's content container.
 * While the application is not initialized, a non-isolated screen sends the user to the splash.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView<BaseActivityPresenter> {

    /**
     * Obtained from ViewModelProvider, so it outlives configuration changes and can still point at
     * an older activity; presenterIsAttached checks that its view is this one.
     */
    public BaseActivityPresenter presenter;
    public DrawerLayout drawer;
    public Toolbar toolbar;
    public ViewGroup contentContainer;
    /**
     * Set when the splash was shown and the restoration action is RECREATE; onResume recreates
     * once the application is initialized.
     */
    public boolean toRecreateOnResume = false;

    @Override
    public BaseActivityPresenter getPresenter() {
        return presenter;
    }

    @Override
    public abstract Class<? extends BaseActivityPresenter> getPresenterType();

    /**
     * Default for view elements a subclass doesn't handle: a presenter sending a key nobody
     * handles gets an exception instead of a silent no-op.
     */
    @Override
    public void applyViewElement(ViewElement key, Object value) {
        throw new IllegalArgumentException("Not handled view element " + key);
    }

    @Override
    public void applyViewElement(String key, Object value) {
        throw new IllegalArgumentException("Not handled view element " + key);
    }

    /**
     * Decides onCreate's course when the splash is shown: CREATE_AGAIN finishes this instance,
     * RECREATE marks it for recreation on resume, and any other value just carries on.
     */
    public RestorationAction getRestorationAction() {
        return RestorationAction.CREATE_AGAIN;
    }

    /**
     * An isolated screen works without the initialized application and shows nothing over itself.
     */
    public boolean isIsolated() {
        return false;
    }

    public boolean toShowToolbar() {
        return true;
    }

    public boolean toOverrideTheme() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so every view inflated afterwards uses it.
        if (toOverrideTheme()) {
            setTheme(ApplicationState.getInstance().getTheme().id);
        }
        super.onCreate(savedInstanceState);
        // Obtained before the splash check so the field is set even for an instance that finishes
        // right away.
        presenter = new ViewModelProvider(this).get(getPresenterType());
        if (!isIsolated() && !LingvoApplication.getInstance().isInitialized()
                && Navigation.getInstance().tryToShowSplash(this)) {
            // The splash starts this screen's intent again, or returns to this living screen.
            if (getRestorationAction() == RestorationAction.CREATE_AGAIN) {
                // Finishing here skips setupFrame and attachView, so presenterIsAttached stays
                // false and no later callback is forwarded.
                finish();
                return;
            }
            toRecreateOnResume = getRestorationAction() == RestorationAction.RECREATE;
        }
        setupFrame();
        presenter.attachView(this, savedInstanceState);
    }

    public final void setupFrame() {
        // Goes to the platform method directly so the frame fills the window instead of passing
        // through this class's override.
        super.setContentView(R.layout.activity_base);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        // The drawer stays shut and can't be swiped open unless a subclass changes the lock mode.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        contentContainer = (ViewGroup) findViewById(R.id.content);
        ViewGroup applicationBar = (ViewGroup) findViewById(R.id.applicationBar);
        // Without a toolbar, the toolbar field stays null and setSupportActionBar is not called.
        if (!toShowToolbar()) {
            applicationBar.setVisibility(View.GONE);
            return;
        }
        // The toolbar layout comes from the current theme and must hold a Toolbar with id toolbar
        // for the cast below.
        getLayoutInflater().inflate(ApplicationState.getInstance().getTheme().toolbarLayoutId, applicationBar, true);
        toolbar = (Toolbar) applicationBar.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpButtonClick();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Before setupFrame has run the layout goes to the window; afterwards it replaces whatever
        // the content container held.
        if (contentContainer == null) {
            super.setContentView(layoutResID);
            return;
        }
        contentContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        if (contentContainer == null) {
            super.setContentView(view);
            return;
        }
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    /**
     * The subclass has set its content by now, so the presenter's view elements can be applied.
     */
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (presenterIsAttached()) {
            presenter.showViewElements();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An instance finished for the splash was never attached, so nothing is forwarded.
        if (!presenterIsAttached()) {
            return;
        }
        // The flag is reset before recreate so this instance won't do it twice;
        // presenter.onRecreate runs first and the normal resume is skipped.
        if (toRecreateOnResume && LingvoApplication.getInstance().isInitialized()) {
            toRecreateOnResume = false;
            presenter.onRecreate();
            recreate();
            return;
        }
        presenter.onResume();
        // Nothing is put over a screen that is already finishing.
        if (!isFinishing()) {
            tryToShowScreensOverThis();
        }
    }

    /**
     * Onboarding comes first while the customer's consent is missing; otherwise a marketing
     * announcement that is due.
     */
    public final void tryToShowScreensOverThis() {
        if (isIsolated() || !LingvoApplication.getInstance().isInitialized()) {
            return;
        }
        // Without consent the method returns even when onboarding is skipped, so no announcement
        // comes before consent.
        if (!ApplicationState.getInstance().customerConsentIsGot()) {
            if (presenter.toShowOnboarding) {
                Navigation.getInstance().showOnboarding(this);
            }
            return;
        }
        if (!presenter.toShowMarketingAnnouncement) {
            return;
        }
        Announcement announcement = Announcements.getInstance().get(OneSignalChannel.MARKETING);
        // Navigation is asked only when the marketing channel has an announcement and its show()
        // returns true.
        if (announcement != null && announcement.show()) {
            Navigation.getInstance().tryToShowMarketingAnnouncement(this);
        }
    }

    @Override
    public void onPause() {
        // As with saving, destroying and permission results, the presenter hears this after super,
        // and only while bound to this instance.
        super.onPause();
        if (presenterIsAttached()) {
            presenter.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenterIsAttached()) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenterIsAttached()) {
            // Skipped when the presenter's view is another instance, so this one never detaches a
            // view it doesn't own.
            presenter.detachView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (presenterIsAttached()) {
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final boolean presenterIsAttached() {
        // Because the presenter can outlive this activity, being non-null alone doesn't mean it
        // serves this instance.
        return presenter != null && presenter.view == this;
    }

    /**
     * Leaves the screen; subclasses with their own up navigation override this.
     */
    public void onUpButtonClick() {
        finish();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    @NonNull
    public ActionBar requireActionBar() {
        // Throws rather than returning null, for callers that can't work without an action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            throw new IllegalStateException("No action bar available");
        }
        return actionBar;
    }

    public void showUpIcon() {
        manageDisplayOption(ActionBar.DISPLAY_HOME_AS_UP, true);
    }

    /**
     * Sets or clears only the given bits: options 0b0101 with flag 0b0100 stay 0b0101 when
     * enabling and become 0b0001 when disabling; without an action bar nothing happens.
     */
    public void manageDisplayOption(int actionBarDisplayOption, boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        int options = actionBar.getDisplayOptions();
        actionBar.setDisplayOptions(enabled ? options | actionBarDisplayOption : options & ~actionBarDisplayOption);
    }

    public boolean displayOptionIsEnabled(int actionBarDisplayOption) {
        ActionBar actionBar = getSupportActionBar();
        // False when there is no action bar; true if any bit of the given option is set.
        return actionBar != null && (actionBar.getDisplayOptions() & actionBarDisplayOption) != 0;
    }
}
