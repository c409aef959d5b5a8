/*
 * Keeps the current scenario in ApplicationState: startScenario sets it, and onActivityStarted
 * resets it to Scenario.NO whenever one of the application's own activities starts, except the
 * brief translation, marketing, package and splash screens. Because PackageActivity is exempt, the
 * SALE scenario that Navigation.performAction starts alongside the package screen is not reset by
 * that screen's start.
 */
package com.mitavik.mobile.lingvo.application;

import android.app.Activity;

import com.mitavik.mobile.lingvo.accessory.splash.SplashActivity;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.application.model.Scenario;
import com.mitavik.mobile.lingvo.communication.announcements.MarketingActivity;
import com.mitavik.mobile.lingvo.shop.packages.PackageActivity;
import com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationActivity;

public final class ScenarioManager {

    // Static fields

    public static ScenarioManager instance;

    // Static methods

    public static synchronized ScenarioManager getInstance() {
        if (instance == null) {
            instance = new ScenarioManager();
        }

        return instance;
    }

    // Public methods

    public void onActivityStarted(Activity activity) {
        // Only the application's own activities may reset the scenario
        if (activity.getClass().getPackage() == null) {
            return;
        }

        // A prefix match, so activities from other packages never touch the scenario, while any
        // subpackage of com.mitavik.mobile.lingvo does.
        if (!activity.getClass().getPackage().getName().startsWith("com.mitavik.mobile.lingvo")) {
            return;
        }

        // Activities that never reset scenario
        if (activity instanceof BriefTranslationActivity) {
            return;
        }

        if (activity instanceof MarketingActivity) {
            return;
        }

        if (activity instanceof PackageActivity) {
            return;
        }

        if (activity instanceof SplashActivity) {
            return;
        }

        // Activity isn't a part of any scenario
        ApplicationState applicationState = ApplicationState.getInstance();
        // Reached, for example, when TextTranslationActivity starts from the drawer, which ends
        // any running scenario.
        applicationState.setCurrentScenario(Scenario.NO);
    }

    public void startScenario(Scenario scenario) {
        ApplicationState applicationState = ApplicationState.getInstance();
        applicationState.setCurrentScenario(scenario);
    }
}
