/*
 * Turns the intent that launched a brief-translation activity into a parser, and that parser into
 * translation settings. createFromAction maps the intent action to one nested parser. Each parser
 * supplies extractTextFromIntent, which gives the text to translate, and parseIntent, which gives
 * the direction, engine options, overlay layout and theme. BaseIntentParser holds the shared
 * helpers: default window size from display metrics and dimension resources, the default direction
 * stored in ApplicationState, and language lookup from string extras. The presenter calls
 * createFromAction and parseIntent on first attach, and calls extractTextFromIntent later, when
 * the window gains focus.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;

import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.clipboard.Clipboard;

/**
 * Factory for creation different implementations of {@link BriefTranslationIntentParser}
 */
public final class BriefTranslationIntentParserFactory {
	/**
	 * Creates implementation of {@link BriefTranslationIntentParser} for given activity. Creates implementation
	 * according to the action specified in the activity's intent.
	 */
	public static BriefTranslationIntentParser createFromAction(BriefTranslationActivity activity) {
		final Intent intent = activity.getIntent();
		final String action = intent.getAction();
		// A null action and any unmatched action both throw IllegalArgumentException, so a caller
		// gets either a parser or an exception, never null.
		if (action == null) {
			throw new IllegalArgumentException("No action");
		}
		// The text-selection action is tested before the switch so the API-level guard runs before
		// TextSelectionIntentParser, which is marked @RequiresApi(M), is created. On older devices
		// this action reaches the switch and throws as unknown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& action.equals(Intent.ACTION_PROCESS_TEXT)) {
			return new TextSelectionIntentParser(activity);
		}
		// The switch compares strings with equals(), so each action must match its case label
		// exactly.
		switch (action) {
			case "com.mitavik.mobile.lingvo.intent.action.TRANSLATE_CLIPBOARD":
				return new ClipboardIntentParser(activity);
			case "colordict.intent.action.SEARCH":
				return new ColorDictIntentParser(activity);
			case "com.mitavik.mobile.lingvo.intent.action.TRANSLATE":
				return new LingvoIntentParser(activity);
			case "org.openintents.action.TRANSLATE":
				return new OpenIntentParser(activity);
			case Intent.ACTION_SEND:
				return new SendIntentParser(activity);
			default:
				throw new IllegalArgumentException("Unknown action " + action);
		}
	}

	/**
	 * Implementation of {@link BriefTranslationIntentParser} for the clipboard translation action
	 */
	public static final class ClipboardIntentParser extends TextIntentParser {
		private ClipboardIntentParser(BriefTranslationActivity activity) {
			super(activity);
		}

		@Nullable
		@Override
		public String extractTextFromIntent(Intent intent) {
			// The intent is ignored; the text comes from the clipboard singleton at call time and
			// may be null.
			return Clipboard.getInstance().getText();
		}
	}

	/**
	 * Implementation of {@link BriefTranslationIntentParser} for the ColorDict search action
	 */
	public static final class ColorDictIntentParser extends BaseIntentParser {
		private ColorDictIntentParser(BriefTranslationActivity activity) {
			super(activity);
		}

		@Nullable
		@Override
		public String extractTextFromIntent(Intent intent) {
			return intent.getStringExtra("EXTRA_QUERY");
		}

		@Override
		public BriefTranslationParameters parseIntent(Intent intent) {
			final FrameLayout.LayoutParams layoutParameters = parseLayoutParameters(intent);
			// Only the layout comes from the intent. The direction is ANY, engine defaults are
			// used with language detection off, and the theme follows the application theme.
			return new BriefTranslationParameters(TranslationDirection.ANY,
												  BriefTranslationParameters.getDefaultBriefTranslationParameters(false),
												  layoutParameters, BriefTranslationParameters.getDefaultThemeId());
		}

		/**
		 * Example: with EXTRA_FULLSCREEN true, both dimensions are MATCH_PARENT and the other
		 * extras are skipped. If only EXTRA_WIDTH=600 is given, width becomes 600, height becomes
		 * MATCH_PARENT and gravity becomes 0 unless EXTRA_GRAVITY is set. With no size extras, the
		 * default size and TOP|CENTER_HORIZONTAL gravity are kept.
		 */
		public final FrameLayout.LayoutParams parseLayoutParameters(Intent intent) {
			final boolean fullscreen = intent.getBooleanExtra("EXTRA_FULLSCREEN", false);
			if (fullscreen) {
				return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			final FrameLayout.LayoutParams layoutParameters = getDefaultLayoutParameters();
			// Giving either dimension switches every missing dimension to MATCH_PARENT and the
			// missing gravity to 0, instead of keeping the computed defaults.
			final boolean applyDefaultGravity = intent.hasExtra("EXTRA_WIDTH")
					|| intent.hasExtra("EXTRA_HEIGHT");
			layoutParameters.width = intent.getIntExtra("EXTRA_WIDTH",
														applyDefaultGravity ? FrameLayout.LayoutParams.MATCH_PARENT
																		: layoutParameters.width);
			layoutParameters.height = intent.getIntExtra("EXTRA_HEIGHT",
														 applyDefaultGravity ? FrameLayout.LayoutParams.MATCH_PARENT
																			 : layoutParameters.height);
			layoutParameters.gravity = intent.getIntExtra("EXTRA_GRAVITY",
														  applyDefaultGravity ? 0 : layoutParameters.gravity);
			// Margins are always overwritten, with 0 when an extra is absent.
			layoutParameters.leftMargin = intent.getIntExtra("EXTRA_MARGIN_LEFT", 0);
			layoutParameters.topMargin = intent.getIntExtra("EXTRA_MARGIN_TOP", 0);
			layoutParameters.rightMargin = intent.getIntExtra("EXTRA_MARGIN_RIGHT", 0);
			layoutParameters.bottomMargin = intent.getIntExtra("EXTRA_MARGIN_BOTTOM", 0);
			return layoutParameters;
		}
	}

	/**
	 * Implementation of {@link BriefTranslationIntentParser} for the Lingvo translate action
	 */
	public static final class LingvoIntentParser extends BaseIntentParser {
		private LingvoIntentParser(BriefTranslationActivity activity) {
			super(activity);
		}

		@Nullable
		@Override
		public String extractTextFromIntent(Intent intent) {
			return intent.getStringExtra("com.mitavik.mobile.lingvo.intent.extra.TEXT");
		}

		@Override
		public BriefTranslationParameters parseIntent(Intent intent) {
			TranslationDirection translationDirection = parseTranslationDirection(intent,
			                                                "com.mitavik.mobile.lingvo.intent.extra.LANGUAGE_FROM",
			                                                "com.mitavik.mobile.lingvo.intent.extra.LANGUAGE_TO");
			// The stored external direction is used only when neither language extra resolves. If
			// just one side is given, the other side stays ANY.
			if (translationDirection.sourceLanguage == Language.ANY
					&& translationDirection.targetLanguage == Language.ANY) {
				translationDirection = getDefaultTranslationDirection();
			}
			final CMinicardParameters briefTranslationParameters = parseTranslationParameters(intent);
			final FrameLayout.LayoutParams layoutParameters = parseLayoutParameters(intent);
			final int themeId = parseThemeId(intent);
			return new BriefTranslationParameters(translationDirection, briefTranslationParameters, layoutParameters, themeId);
		}

		/**
		 * Every flag defaults to false when its extra is absent, unlike
		 * getDefaultBriefTranslationParameters, which turns lemmas, suggestions and variants on.
		 * Prefix variants for the last word are always off here.
		 */
		public final CMinicardParameters parseTranslationParameters(Intent intent) {
			final CMinicardParameters briefTranslationParameters = new CMinicardParameters();
			briefTranslationParameters.CardsParameters.EnableLemmasAlways =
					intent.getBooleanExtra("com.mitavik.mobile.lingvo.intent.extra.FORCE_LEMMATIZATION", false);
			briefTranslationParameters.CardsParameters.EnablePrefixVariantsForLastWord = false;
			briefTranslationParameters.CardsParameters.EnableSuggestions =
					intent.getBooleanExtra("com.mitavik.mobile.lingvo.intent.extra.ENABLE_SUGGESTIONS", false);
			// The INVERT_DIRECTION extra drives DetectLanguageDirection.
			briefTranslationParameters.CardsParameters.DetectLanguageDirection =
					intent.getBooleanExtra("com.mitavik.mobile.lingvo.intent.extra.INVERT_DIRECTION", false);
			briefTranslationParameters.TranslateVariants =
					intent.getBooleanExtra("com.mitavik.mobile.lingvo.intent.extra.TRANSLATE_VARIANTS", false);
			briefTranslationParameters.TranslateSuggestions =
					intent.getBooleanExtra("com.mitavik.mobile.lingvo.intent.extra.TRANSLATE_SUGGESTIONS", false);
			return briefTranslationParameters;
		}

		/**
		 * Follows the same sizing rules as ColorDictIntentParser.parseLayoutParameters, but with
		 * namespaced keys and no fullscreen option.
		 */
		public final FrameLayout.LayoutParams parseLayoutParameters(Intent intent) {
			final FrameLayout.LayoutParams layoutParameters = getDefaultLayoutParameters();
			final boolean applyDefaultGravity = intent.hasExtra("com.mitavik.mobile.lingvo.intent.extra.WIDTH")
					|| intent.hasExtra("com.mitavik.mobile.lingvo.intent.extra.HEIGHT");
			layoutParameters.width = intent.getIntExtra("com.mitavik.mobile.lingvo.intent.extra.WIDTH",
														applyDefaultGravity ? FrameLayout.LayoutParams.MATCH_PARENT
																			: layoutParameters.width);
			layoutParameters.height = intent.getIntExtra("com.mitavik.mobile.lingvo.intent.extra.HEIGHT",
														 applyDefaultGravity ? FrameLayout.LayoutParams.MATCH_PARENT
																			 : layoutParameters.height);
			layoutParameters.gravity = intent.getIntExtra("com.mitavik.mobile.lingvo.intent.extra.EXTRA_GRAVITY",
														  applyDefaultGravity ? 0 : layoutParameters.gravity);
			layoutParameters.leftMargin = intent.getIntExtra("com.mitavik.mobile.lingvo.intent.extra.MARGIN_LEFT", 0);
			layoutParameters.topMargin = intent.getIntExtra("com.mitavik.mobile.lingvo.intent.extra.MARGIN_TOP", 0);
			layoutParameters.rightMargin = intent.getIntExtra("com.mitavik.mobile.lingvo.intent.extra.MARGIN_RIGHT", 0);
			layoutParameters.bottomMargin = intent.getIntExtra("com.mitavik.mobile.lingvo.intent.extra.MARGIN_BOTTOM", 0);
			return layoutParameters;
		}

		@StyleRes
		public final int parseThemeId(Intent intent) {
			// The dark minicard theme is used unless LIGHT_THEME is true; the application theme is
			// not consulted, unlike getDefaultThemeId.
			final boolean useLightTheme = intent.getBooleanExtra("com.mitavik.mobile.lingvo.intent.extra.LIGHT_THEME", false);
			if (useLightTheme) {
				return R.style.Theme_Lingvo_Minicard_Light;
			}
			return R.style.Theme_Lingvo_Minicard_Dark;
		}
	}

	/**
	 * Implementation of {@link BriefTranslationIntentParser} for the OpenIntents translate action
	 */
	public static final class OpenIntentParser extends BaseIntentParser {
		private OpenIntentParser(BriefTranslationActivity activity) {
			super(activity);
		}

		@Nullable
		@Override
		public String extractTextFromIntent(Intent intent) {
			return intent.getStringExtra(Intent.EXTRA_TEXT);
		}

		@Override
		public BriefTranslationParameters parseIntent(Intent intent) {
			// Unlike LingvoIntentParser, there is no fallback to the stored direction when both
			// languages are ANY. The two-argument constructor derives the engine options and theme
			// from this direction.
			final TranslationDirection translationDirection =
					parseTranslationDirection(intent, "android.intent.extra.translate.FROM_LANGUAGE",
											  "android.intent.extra.translate.TO_LANGUAGE");
			// The layout is always the default size; no layout extras are read for this action.
			final FrameLayout.LayoutParams layoutParameters = getDefaultLayoutParameters();
			return new BriefTranslationParameters(translationDirection, layoutParameters);
		}
	}

	/**
	 * Implementation of {@link BriefTranslationIntentParser} for {@link Intent#ACTION_SEND}
	 */
	public static final class SendIntentParser extends TextIntentParser {
		private SendIntentParser(BriefTranslationActivity activity) {
			super(activity);
		}

		@Nullable
		@Override
		public String extractTextFromIntent(Intent intent) {
			return intent.getStringExtra(Intent.EXTRA_TEXT);
		}
	}

	/**
	 * Implementation of {@link BriefTranslationIntentParser} for {@link Intent#ACTION_PROCESS_TEXT}
	 */
	@RequiresApi(Build.VERSION_CODES.M)
	public static final class TextSelectionIntentParser extends TextIntentParser {
		private TextSelectionIntentParser(BriefTranslationActivity activity) {
			super(activity);
		}

		@Nullable
		@Override
		public String extractTextFromIntent(Intent intent) {
			return intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT);
		}
	}

	/**
	 * Base implementation of {@link BriefTranslationIntentParser} for actions using text in the intent
	 */
	public abstract static class TextIntentParser extends BaseIntentParser {
		private TextIntentParser(BriefTranslationActivity activity) {
			super(activity);
		}

		@Override
		public BriefTranslationParameters parseIntent(Intent intent) {
			// Shared by clipboard, send and text-selection actions: the stored external direction
			// and the default layout. The two-argument constructor supplies engine options and
			// theme.
			return new BriefTranslationParameters(getDefaultTranslationDirection(), getDefaultLayoutParameters());
		}
	}

	/**
	 * Base implementation of {@link BriefTranslationIntentParser}
	 */
	public abstract static class BaseIntentParser implements BriefTranslationIntentParser {
		/**
		 * The activity supplies the window manager and resources that the sizing helpers need.
		 */
		public final BriefTranslationActivity activity;

		/**
		 * The constructors are private, so only the classes nested in this factory can extend or
		 * create parsers.
		 */
		private BaseIntentParser(BriefTranslationActivity activity) {
			this.activity = activity;
		}

		/**
		 * The size is capped by both the screen and the dimension resources. Example: on a 480×800
		 * display with a 48 px status bar and default dimensions of 600×900, width is
		 * min(480,600)=480 and height is min(752,900)=752. Gravity is top, centred horizontally.
		 */
		public final FrameLayout.LayoutParams getDefaultLayoutParameters() {
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			// getMetrics fills the freshly created DisplayMetrics with the default display's size
			// in pixels.
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			final Resources resources = activity.getResources();
			final int width = Math.min(displayMetrics.widthPixels,
									   resources.getDimensionPixelSize(R.dimen.briefTranslationDefaultWidth));
			final int height = Math.min(displayMetrics.heightPixels - getStatusBarHeight(),
										resources.getDimensionPixelSize(R.dimen.briefTranslationDefaultHeight));
			return new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}

		@NonNull
		public final TranslationDirection getDefaultTranslationDirection() {
			// The stored direction is a whitespace-separated pair of numeric language ids; for
			// example, "12 34" yields getById(12) and getById(34). Undefined, or fewer than two
			// parts, gives ANY.
			if (ApplicationState.getInstance().externalTranslationDirectionIsUndefined()) {
				return TranslationDirection.ANY;
			}
			final String[] languageIds = ApplicationState.getInstance().getExternalTranslationDirection().split("\\s");
			if (languageIds.length < 2) {
				return TranslationDirection.ANY;
			}
			return new TranslationDirection(Language.getById(Integer.parseInt(languageIds[0])),
											Language.getById(Integer.parseInt(languageIds[1])));
		}

		/**
		 * The parameter named action is the extra key to read. A missing or empty code gives ANY,
		 * and an unknown code is logged at warning level and also gives ANY, so a bad language
		 * extra never aborts parsing.
		 */
		public final Language parseLanguage(Intent intent, String action) {
			final String languageCode = intent.getStringExtra(action);
			if (TextUtils.isEmpty(languageCode)) {
				return Language.ANY;
			}
			try {
				return Language.getByCode(languageCode);
			} catch (IllegalArgumentException e) {
				Logger.w("BriefTranslationIntentParserFactory", "Unknown language " + action + ": " + languageCode, e);
				return Language.ANY;
			}
		}

		public final TranslationDirection parseTranslationDirection(Intent intent,
		                                                            String sourceLanguage,
		                                                            String targetLanguage) {
			// Each side is resolved independently, so one valid and one invalid code gives a
			// direction with a single ANY side.
			final Language source = parseLanguage(intent, sourceLanguage);
			final Language target = parseLanguage(intent, targetLanguage);
			return new TranslationDirection(source, target);
		}

		public final int getStatusBarHeight() {
			final Resources resources = activity.getResources();
			// The status bar height is looked up by resource name in the android package. An
			// identifier of 0 means it was not found; the height then counts as 0, and only the
			// display height caps the window.
			final int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
			if (statusBarHeightId > 0) {
				return activity.getResources().getDimensionPixelSize(statusBarHeightId);
			}
			return 0;
		}
	}
}
