/*
 * Robolectric test that opens About from the main screen's drawer and checks the shown version. It
 * checks that each link or promotion fires an ACTION_VIEW carrying the expected string resource.
 * It then opens the HTML viewer through its deep link, checks the asset page it loads, and checks
 * that a link tapped in that page goes outside the app. click empties the queue of started
 * activities before each tap, so the intent it reads back belongs to that tap.
 */
package com.mitavik.mobile.lingvo.accessory.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.mitavik.mobile.lingvo.accessory.html_view.HtmlViewActivity;
import com.mitavik.mobile.lingvo.accessory.settings.SettingsTest;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.navigation.DrawerCommandsTest;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


/** About's links and promotions open their pages; the HTML viewer shows an asset page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Fails with a NullPointerException if the tap starts no activity, since the intent read back
     * is then null.
     */
    static String click(Activity screen, int id) {
        final Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        screen.findViewById(id).performClick();
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void aboutLinksAndAssetPage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DrawerCommandsTest.installHandler(Intent.ACTION_VIEW, null, "https", "market");
        final Activity about = SettingsTest.drawer(StartTest.mainScreen(), R.id.about);
        assertEquals(AboutActivity.class, about.getClass());
        // Searches all the text under the decor view for the version string.
        assertTrue(AppStart.texts(about.getWindow().getDecorView()).toString().contains("4.15.3"));
        assertEquals(app.getString(R.string.linkEula), click(about, R.id.eula));
        assertEquals(app.getString(R.string.linkPrivacyPolicy), click(about, R.id.privacyPolicy));
        assertEquals(app.getString(R.string.linkThirdPartyComponents), click(about, R.id.thirdPartyComponents));
        final PromotionView store = about.findViewById(R.id.promotionStore);
        // Index 1 of getCompoundDrawables is the top drawable, so the store promotion must show
        // its icon above its text.
        assertNotNull(store.getCompoundDrawables()[1]);
        assertEquals(app.getString(R.string.linkStore), click(about, R.id.promotionStore));
        // The promoted app is not installed: its store page opens.
        assertEquals(app.getString(R.string.linkPromotionApplications), click(about, R.id.promotionApplications));

        final Intent deeplink = new Intent(Intent.ACTION_VIEW,
                Uri.parse("lingvo://html_view/html/third_party.html?titleId=labelThirdPartyComponents"));
        // Resolving the URI through the package manager and setting the component makes the intent
        // explicit, so it reaches the app's handler for the lingvo scheme.
        deeplink.setComponent(app.getPackageManager().resolveActivity(deeplink, 0).getComponentInfo().getComponentName());
        final Activity page = AppStart.settle(about, deeplink);
        assertEquals(HtmlViewActivity.class, page.getClass());
        assertEquals(app.getString(R.string.labelThirdPartyComponents), page.getTitle().toString());
        final WebView web = page.findViewById(R.id.webView);
        final ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // With this base URL, the relative href light.css resolves inside the app's assets css
        // folder.
        assertEquals("file:///android_asset/css/", data.baseUrl);
        assertTrue(data.data.contains("href=\"light.css\""));
        assertTrue(data.data.contains("<h1>Third-party components</h1>"));
        // Links of an asset page open outside the app.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The queue was emptied just before, so the next started activity is the one this link
        // opened.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.apache.org/licenses/LICENSE-2.0");
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
