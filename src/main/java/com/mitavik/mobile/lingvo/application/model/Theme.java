/*
 * Pairs each theme with its main style, a file name postfix, a Minicard style and a toolbar
 * layout. ApplicationState restores the theme with Theme.valueOf, so the saved preference must
 * hold the constant name, such as Light, not the postfix light.
 */
package com.mitavik.mobile.lingvo.application.model;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

import com.mitavik.mobile.lingvo.market.R;

/**
 * <p>This enumeration represents available application themes.</p>
 */
public enum Theme {
    /**
     * Both dark variants share the dark toolbar layout, and both light variants share the light
     * one.
     */
    Dark(R.style.Theme_Lingvo_Dark, "dark", R.style.Theme_Lingvo_Minicard_Dark, R.layout.view_toolbar_dark),
    DarkContrast(R.style.Theme_Lingvo_Dark_Contrast, "dark_contrast", R.style.Theme_Lingvo_Minicard_Dark_Contrast, R.layout.view_toolbar_dark),
    Light(R.style.Theme_Lingvo_Light, "light", R.style.Theme_Lingvo_Minicard_Light, R.layout.view_toolbar_light),
    LightContrast(R.style.Theme_Lingvo_Light_Contrast, "light_contrast", R.style.Theme_Lingvo_Minicard_Light_Contrast, R.layout.view_toolbar_light),
    /**
     * Old reuses the light Minicard style but has its own toolbar layout.
     */
    Old(R.style.Theme_Lingvo_Old, "old", R.style.Theme_Lingvo_Minicard_Light, R.layout.view_toolbar_old);

    public final int id;
    public final String fileNamePostfix;
    public final int briefTranslationThemeId;
    public final int toolbarLayoutId;

    Theme(@StyleRes int themeId, String fileNamePostfix, @StyleRes int briefTranslationThemeId, @LayoutRes int toolbarLayoutId) {
        id = themeId;
        this.fileNamePostfix = fileNamePostfix;
        this.briefTranslationThemeId = briefTranslationThemeId;
        this.toolbarLayoutId = toolbarLayoutId;
    }
}
