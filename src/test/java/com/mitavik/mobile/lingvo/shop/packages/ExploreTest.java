package com.mitavik.mobile.lingvo.shop.packages;

import android.app.Activity;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {
    static void dump(String tag, Activity a) throws Exception {
        System.out.println("=== " + tag + ": " + a.getClass().getSimpleName() + " " + AppStart.texts(a.getWindow().getDecorView()));
        AppStart.savePicture(a, new File("target/" + tag + ".png"));
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = StartTest.mainScreen();
        dump("main", main);
        NavigationView nav = main.findViewById(R.id.navigation);
        MenuItem item = nav.getMenu().findItem(R.id.allDictionaries);
        nav.getMenu().performIdentifierAction(R.id.allDictionaries, 0);
        Activity packages = AppStart.settle(main, null);
        Thread.sleep(2000);
        packages = AppStart.settle(packages, null);
        dump("packages", packages);
        org.robolectric.Shadows.shadowOf(packages).clickMenuItem(R.id.freePackages);
        packages = AppStart.settle(packages, null);
        dump("free", packages);
        org.robolectric.Shadows.shadowOf(packages).clickMenuItem(R.id.allPackages);
        packages = AppStart.settle(packages, null);
        row(packages, "English-German Basic").findViewById(R.id.information).performClick();
        packages = AppStart.settle(packages, null);
        dump("detail", packages);
        packages.onBackPressed();
        packages = AppStart.settle(packages, null);
        row(packages, "English-German Basic").findViewById(R.id.state).performClick();
        packages = AppStart.settle(packages, null);
        dump("installq", packages);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("=== dialog " + d + " " + d.isShowing() + " " + AppStart.texts(d.getWindow().getDecorView()));
        ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("=== service " + org.robolectric.Shadows.shadowOf(packages.getApplication()).peekNextStartedService());
        packages = AppStart.settle(packages, null);
        Thread.sleep(3000);
        packages = AppStart.settle(packages, null);
        dump("installed", packages);
        System.out.println("=== engine has " + com.mitavik.mobile.lingvo.engine.Engine.getInstance().hasDictionary("EnDeBasic")
            + " state " + com.mitavik.mobile.lingvo.shop.model.ProductRepository.getInstance().getPackageState("com.mitavik.lingvomobile.pack.endebasic")
            + " folder " + java.util.Arrays.toString(com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils.getActualFolder(com.mitavik.mobile.lingvo.engine.ResourceType.DICTIONARY).list()));
        Activity text = drawer(packages, R.id.textTranslation);
        dump("text", text);
        android.widget.Spinner spinner = ((com.mitavik.mobile.lingvo.languages.LanguageActivity) text).directionSpinner;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) System.out.println("=== dir " + spinner.getAdapter().getItem(i));
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) if (spinner.getAdapter().getItem(i).toString().contains("German")) spinner.setSelection(i);
        text = AppStart.settle(text, null);
        ((android.widget.EditText) text.findViewById(R.id.translatedText)).setText("cat");
        text = AppStart.settle(text, null);
        dump("translated", text);
        packages = drawer(text, R.id.allDictionaries);
        dump("packages2", packages);
        row(packages, "English-German Basic").findViewById(R.id.state).performClick();
        packages = AppStart.settle(packages, null);
        yes("delete");
        packages = AppStart.settle(packages, null);
        dump("deleted", packages);
        System.out.println("=== engine has " + com.mitavik.mobile.lingvo.engine.Engine.getInstance().hasDictionary("EnDeBasic"));
        row(packages, "English-Russian Extended").findViewById(R.id.state).performClick();
        packages = AppStart.settle(packages, null);
        yes("buy");
        packages = AppStart.settle(packages, null);
        dump("bought", packages);
        org.robolectric.Shadows.shadowOf(packages).clickMenuItem(R.id.activatePromocode);
        Activity promo = AppStart.settle(packages, null);
        dump("promo", promo);
        ((android.widget.EditText) promo.findViewById(R.id.promocode)).setText("ABCD-EFGH-IJKL-MNOP");
        promo.findViewById(R.id.activate).performClick();
        promo = AppStart.settle(promo, null);
        System.out.println("=== toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        dump("promoDone", promo);
        promo.onBackPressed();
        packages = AppStart.settle(promo, null);
        dump("back", packages);
        org.robolectric.Shadows.shadowOf(packages).clickMenuItem(R.id.recoverPurchases);
        Activity rec = AppStart.settle(packages, null);
        dump("recovery", rec);
        yes("rec");
        rec = AppStart.settle(rec, null);
        dump("recovered", rec);
        android.content.Intent si = new android.content.Intent(rec, com.mitavik.mobile.lingvo.shop.subscriptions.SubscriptionActivity.class)
            .putExtra("KEY_SUBSCRIPTION_SET_ID", "com.mitavik.lingvomobile.subscription.conjugator");
        Activity sub = AppStart.settle(rec, si);
        dump("subs", sub);
    }

    static Activity drawer(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
        return AppStart.settle(a, null);
    }

    static void yes(String tag) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("=== " + tag + " dialog " + d.isShowing() + " " + AppStart.texts(d.getWindow().getDecorView()));
        ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static android.view.View row(Activity a, String name) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, name, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View v = found.get(0);
        while (!(v instanceof PackageListItemView)) v = (android.view.View) v.getParent();
        return v;
    }
}
