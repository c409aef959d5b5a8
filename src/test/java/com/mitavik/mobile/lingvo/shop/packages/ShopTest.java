/*
 * Walks the shop through its screens in one long scenario: first-run purchase recovery, the
 * catalogue and its free filter, package information, installing the free dictionary and
 * translating with it, deleting it, a purchase that leaves the paid package unbought, a refused
 * promo code, recovery from the menu, and a subscription offer. The helpers open drawer and menu
 * items, click package-row buttons and confirm dialogs. Each returns the activity that
 * AppStart.settle leaves on screen, which may be a newly started one, so callers keep using the
 * returned activity. Package states are read from the product repository, not from the screen.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.LanguageActivity;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.states.PackageState;
import com.mitavik.mobile.lingvo.shop.promocode.PromocodeActivity;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseRecoveryActivity;
import com.mitavik.mobile.lingvo.shop.subscriptions.SubscriptionActivity;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The shop as a user walks it, against the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * FREE is installed and then deleted again. PAID can be offered for purchase but stays
     * unbought here.
     */
    static final String FREE = "com.mitavik.lingvomobile.pack.endebasic";
    static final String PAID = "com.mitavik.lingvomobile.pack.enruextended";

    public static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    /**
     * Fires a drawer item as if it were tapped, then returns whatever activity is on screen after
     * settling.
     */
    static Activity drawer(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        return AppStart.settle(activity, null);
    }

    /**
     * Clicks an options-menu item through the activity's shadow, then settles in the same way.
     */
    static Activity menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return AppStart.settle(activity, null);
    }

    /** Answers the dialog on screen with its positive button; returns its texts. */
    public static List<String> confirm(Activity activity) {
        // Answers only the latest dialog. Its texts are read before the click, because the
        // positive button closes it.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final List<String> texts = AppStart.texts(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return texts;
    }

    /** Clicks a button of a package row: its state (buy, install, delete) or its information. */
    static Activity click(Activity packages, String name, int buttonId) {
        final ArrayList<View> found = new ArrayList<>();
        // Searches for views showing the name and climbs from the first match up to its package
        // row. If the name is absent, get(0) throws. If there is no row ancestor, the climb ends
        // in a ClassCastException once it passes the decor view.
        packages.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row instanceof PackageListItemView))
            row = (View) row.getParent();
        row.findViewById(buttonId).performClick();
        return AppStart.settle(packages, null);
    }

    @Test
    public void firstRunThenCatalogueInstallTranslateDeleteBuyPromocodeRecoverySubscriptions() {
        final Activity firstRecovery = StartTest.passOnboarding(AppStart.launch());
        assertEquals(PurchaseRecoveryActivity.class, firstRecovery.getClass());
        // On first run, recovery opens straight after onboarding. With nothing to restore, it says
        // so and goes on to the package list.
        assertEquals("There are no purchases to restore.", confirm(firstRecovery).get(0));
        assertEquals(PackageActivity.class, AppStart.settle(firstRecovery, null).getClass());

        Activity packages = drawer(AppStart.launch(), R.id.allDictionaries);
        assertEquals(PackageActivity.class, packages.getClass());
        // The full catalogue shows all three packages and at least one price.
        assertTrue(texts(packages).containsAll(List.of("English-German Basic", "English-Russian Extended", "German-English Universal", "$14.99")));
        // The free filter hides the paid package, and the all-packages item brings the full list
        // back before the next steps.
        packages = menu(packages, R.id.freePackages);
        assertTrue(texts(packages).contains("English-German Basic"));
        assertFalse(texts(packages).contains("English-Russian Extended"));
        packages = menu(packages, R.id.allPackages);

        packages = click(packages, "English-German Basic", R.id.information);
        assertTrue(texts(packages).toString(), texts(packages).contains(
                "Everyday English and German words with their translations and examples, and German morphology."));
        // Back leaves the information, and the list is settled again before the next click.
        packages.onBackPressed();
        packages = AppStart.settle(packages, null);

        packages = click(packages, "English-German Basic", R.id.state);
        // Installing the free package asks first. Once the answer settles, its state is INSTALLED
        // and German morphology files exist.
        assertEquals("Install English-German Basic?", confirm(packages).get(0));
        packages = AppStart.settle(packages, null);
        assertEquals(PackageState.INSTALLED, ProductRepository.getInstance().getPackageState(FREE));
        assertTrue(ProductRepository.getInstance().morphologyFilesExist(com.mitavik.mobile.lingvo.languages.model.Language.GERMAN));

        Activity text = drawer(packages, R.id.textTranslation);
        // Picks English → German by the text its spinner item starts with. If no item matches, the
        // selection is unchanged and the Katze check below fails.
        final Spinner directions = ((LanguageActivity) text).directionSpinner;
        for (int i = 0; i < directions.getAdapter().getCount(); i++)
            if (directions.getAdapter().getItem(i).toString().startsWith("English → German"))
                directions.setSelection(i);
        text = AppStart.settle(text, null);
        ((EditText) text.findViewById(R.id.translatedText)).setText("cat");
        text = AppStart.settle(text, null);
        assertTrue(texts(text).toString(), texts(text).contains("Katze"));

        // Clicking the state button of the installed package again deletes it after confirmation.
        // The engine then loses EnDeBasic and the state is back to FREE.
        packages = click(drawer(text, R.id.allDictionaries), "English-German Basic", R.id.state);
        confirm(packages);
        packages = AppStart.settle(packages, null);
        assertFalse(Engine.getInstance().hasDictionary("EnDeBasic"));
        assertEquals(PackageState.FREE, ProductRepository.getInstance().getPackageState(FREE));

        packages = click(packages, "English-Russian Extended", R.id.state);
        // The purchase is confirmed, yet the paid package is still NOT_PURCHASED afterwards.
        assertEquals("Purchase English-Russian Extended?", confirm(packages).get(0));
        packages = AppStart.settle(packages, null);
        assertEquals(PackageState.NOT_PURCHASED, ProductRepository.getInstance().getPackageState(PAID));

        Activity promocode = menu(packages, R.id.activatePromocode);
        assertEquals(PromocodeActivity.class, promocode.getClass());
        final EditText code = promocode.findViewById(R.id.promocode);
        // The toast count is taken first, so the check shows that pressing Done on an empty code
        // adds no toast.
        final int toasts = ShadowToast.shownToastCount();
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        promocode = AppStart.settle(promocode, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A well-formed code entered and activated is still refused, as the latest toast reports.
        code.setText("ABCD-EFGH-IJKL-MNOP");
        promocode.findViewById(R.id.activate).performClick();
        promocode = AppStart.settle(promocode, null);
        assertEquals("The code was not activated.", ShadowToast.getTextOfLatestToast());
        promocode.onBackPressed();

        Activity recovery = menu(AppStart.settle(promocode, null), R.id.recoverPurchases);
        assertEquals(PurchaseRecoveryActivity.class, recovery.getClass());
        assertEquals("There are no purchases to restore.", confirm(recovery).get(0));
        assertEquals(PackageActivity.class, AppStart.settle(recovery, null).getClass());

        // Opens the subscription screen with an explicit intent whose extra names the subscription
        // set. Settle is called on packages, which starts it.
        final Activity subscriptions = AppStart.settle(packages, new Intent(packages, SubscriptionActivity.class)
                .putExtra("KEY_SUBSCRIPTION_SET_ID", "com.mitavik.lingvomobile.subscription.conjugator"));
        final List<String> offer = List.of("Subscription", "Conjugator", "Conjugation tables of English, German and Russian verbs.",
                "1 month", "$2.99", "Purchase", "1 year", "$24.99", "Purchase");
        assertEquals(offer, texts(subscriptions));
        subscriptions.findViewById(R.id.p1m).findViewById(R.id.purchase).performClick();
        // Tapping purchase on the one-month offer leaves every text of the offer unchanged.
        assertEquals(offer, texts(AppStart.settle(subscriptions, null)));
    }
}
