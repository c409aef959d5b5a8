/*
 * Fills the presenter with two dictionary names and checks that menu ids 0 and 3, which lie just
 * outside the range 1 to 2 of article ids, are not handled.
 */
package com.mitavik.mobile.lingvo.translation.result.detailed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The card's dictionary menu: ids outside 1..number of articles are not its items. */
@RunWith(RobolectricTestRunner.class)
public class DetailedTranslationPresenterTest {
    @Test
    public void dictionaryMenuIgnoresIdsOutsideTheArticles() {
        final DetailedTranslationPresenter presenter = new DetailedTranslationPresenter();
        presenter.dictionaryNames.addAll(Arrays.asList("EnRuBasic", "EnRuIdioms"));
        // Id 0 is below the first article, and id 3 is one past the second.
        assertFalse(presenter.onOptionsItemSelected(0));
        assertFalse(presenter.onOptionsItemSelected(3));
    }
}
