/*
 * Supplies a ViewPager with one web view per inflection table. addPage cleans the table markup,
 * stores the page and fires both the pager's own change notification and the public
 * dataSetObservable. instantiateItem wraps the page in a full HTML document and applies the
 * current text zoom and theme stylesheet. setContext must have been called before the pager asks
 * for any page.
 */
package com.mitavik.mobile.lingvo.translation.result.inflected_forms;

import android.content.Context;
import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.viewpager.widget.PagerAdapter;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.ui.base.CustomWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер страниц формы слова
 */

public final class InflectedFormsAdapter extends PagerAdapter {

    /**
     * An extra observable for listeners outside the pager; notifyDataSetChanged fires it after the
     * pager's own notification.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public final List<Page> pages = new ArrayList<>();
    public Context context;

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the web view itself as the page key, so a view matches only the
        // key it was returned as.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the context stored by setContext; with none set yet, the web view is built with a
        // null context.
        CustomWebView webView = new CustomWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setTextZoom(ApplicationState.getInstance().getTranslationContentScale());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadData("file:///android_asset/card/", getInflectedFormsAsHtml(pages.get(position)));
        container.addView(webView, 0);
        return webView;
    }

    public final String getInflectedFormsAsHtml(Page page) {
        // The document starts with a byte-order mark character and links paradigm_ plus the
        // current theme's postfix plus .css, so a theme change shows up on the next page that is
        // built.
        return '\ufeff' + "<!DOCTYPE HTML>" +
                "<html>" +
                "<head>" +
                "<title>" + page.title + "</title>" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"paradigm_" + ApplicationState.getInstance().getTheme().fileNamePostfix + ".css\" />" +
                "</head>" +
                "<body>" +
                page.contentAsHtml +
                "</body>" +
                "</html>";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        dataSetObservable.notifyChanged();
    }

    /**
     * Each call notifies observers once, so loading N pages fires N notifications.
     */
    public void addPage(String title, String contentAsHtml) {
        pages.add(new Page(title, contentAsHtml));
        notifyDataSetChanged();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static class Page {

        public final String title;
        public final String contentAsHtml;

        private Page(String title, String contentAsHtml) {
            this.title = title;
            // Content is cleaned once, here; a null contentAsHtml throws NullPointerException
            // inside normalizeHtml.
            this.contentAsHtml = normalizeHtml(contentAsHtml);
        }

        /**
         * Strips border and center-align attributes in both quoted and unquoted form and leaves
         * the spaces that separated them, so a tag carrying border="1" align=center keeps only its
         * name and the blanks.
         */
        public final String normalizeHtml(String html) {
            return html.replace("border=\"1\"", "")
                .replace("border=1", "")
                .replace("align=\"center\"", "")
                .replace("align=center", "");
        }
    }
}
