/*
 * Base activity for the camera input screens that turns recognized text into a minicard preview
 * and full card fragments. openMinicard restarts loader 0 with the trimmed query, onCreateLoader
 * builds a MinicardLoader for it, and onLoadFinished fills the minicard widget while counting
 * empty results to hint at a language switch. Full articles open through openCard, reached from
 * the engine's translation observer, ACTION_VIEW intents and article requests. Engine events feed
 * handleEngineChanged for first-run dialogs, and a receiver registered between onResume and
 * onPause offers to download missing sound archives.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.ServiceHelper;
import com.mitavik.mobile.lingvo.api.TranslationContract;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.app.PreferenceUtils;
import com.mitavik.mobile.lingvo.app.StorageRemovedException;
import com.mitavik.mobile.lingvo.app.TranslationObserver;
import com.mitavik.mobile.lingvo.card.CardFragment;
import com.mitavik.mobile.lingvo.card.MinicardLoader;
import com.mitavik.mobile.lingvo.card.OnCardRequestListener;
import com.mitavik.mobile.lingvo.languages.EngineLanguageAdapter;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.paradigms.ParadigmsFragment;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.shop.installation.SoundInstaller;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Sound;
import com.mitavik.mobile.lingvo.utils.ArticleRequest;
import com.mitavik.mobile.lingvo.utils.DialogUtils;
import com.mitavik.mobile.lingvo.utils.LingvoUriUtils;
import com.mitavik.mobile.lingvo.utils.UriUtils;
import com.mitavik.mobile.lingvo.widget.MinicardWidget;

import java.util.List;

abstract class CardFragmentActivity extends EngineLanguageControlLibFragmenetActivity implements
        LoaderManager.LoaderCallbacks<List<CMinicard>>,
        CardFragment.ParadigmsRequestListener,
        MinicardLoader.OnMinicardLoadListener, OnCardRequestListener, MinicardWidget.OnMinicardEventListener {

    private static final String LOG_TAG = "CameraInputActivity";
    private static final String KEY_ARE_MINICARDS_LOADED = "com.mitavik.mobile.lingvo.key.ARE_MINICARDS_LOADED";

    /**
     * Number of consecutive empty loads allowed before the switch-language hint appears; the
     * counter below starts at this value and is reset to it.
     */
    protected final int MAX_QUANTITY_NO_TRANSLATION = 5;
    /**
     * Always true; passed as the user-initiated flag to every CardFragment created here.
     */
    private final boolean _isUserInitiatedClick = true;
    /**
     * Registered with the engine manager in onCreate and removed in onDestroy; each of its
     * callbacks opens a card that replaces the current detail fragment.
     */
    private final TranslationObserver _translationObserver;
    protected int _quantityNoTranslation = MAX_QUANTITY_NO_TRANSLATION;

    /**
     * Set once results have been applied, so a redelivery of the same loader data, such as after
     * recreation, is ignored. It is saved in instance state for that reason and cleared whenever a
     * loader for a new query is created.
     */
    private boolean _areMinicardsLoaded = false;
    private SoundInstaller _soundInstallAgent;
    /**
     * Last engine seen, compared by identity so that repeated notifications for the same engine do
     * nothing.
     */
    private ILingvoEngine _engine;
    private MinicardWidget _minicard;
    private BroadcastReceiver _noSoundArchiveReceiver;

    CardFragmentActivity() {
        _translationObserver = new TranslationObserver() {
            @Override
            public void onCardFound(String query, CLanguagePair languagePair, String summary) {
                openCard(query, languagePair, null, true);
            }

            @Override
            public void onTranslationFound(String query, CLanguagePair languagePair,
                                              List<CCardEntry> phraseList) {
                // Only the first entry is opened, under its own heading and language; a null or
                // empty list leaves the screen unchanged.
                if (phraseList == null || phraseList.isEmpty()) {
                    return;
                }

                CCardEntry firstCard = phraseList.get(0);
                openCard(firstCard.Heading, firstCard.Language, null, true);
            }

            @Override
            public void onSuggestionsFound(String query, CLanguagePair languagePair,
                                              List<String> suggestionList) {
                if (suggestionList == null || suggestionList.isEmpty()) {
                    return;
                }

                // The first suggestion is opened under the query's language pair.
                openCard(suggestionList.get(0), languagePair, null, true);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v(LOG_TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        setBoundToCurrentLanguage(true);
        Lingvo.getEngineManager().registerTranslationObserver(_translationObserver);

        setupLanguageChooser();

        // Loader 0 is created without arguments, so this first loader has no query; openMinicard
        // later restarts it with one.
        getLoaderManager().initLoader(0, null, this);

        // Recognition follows the heading language of the current pair.
        setMocrRecognitionLanguge(getLanguagePair().HeadingsLangId.Id);

        if (savedInstanceState != null) {
            _areMinicardsLoaded
                    = savedInstanceState.getBoolean(KEY_ARE_MINICARDS_LOADED, false);
        }

        _soundInstallAgent = new SoundInstaller(this, new SoundInstallListenerImpl());
        _minicard = (MinicardWidget) findViewById(R.id.minicardWidget1);
        _minicard.setOnCardRequestListener(this);
        // The widget is told whether the activity runs in single-pane mode.
        _minicard.setPaneMode(getPaneMode() == PaneMode.SINGLE);
    }

    private void registerNoSoundArchiveReceiver() {
        _noSoundArchiveReceiver = new NoSoundArchiveReceiver();
        IntentFilter filter = new IntentFilter(NoSoundArchiveReceiver.ACTION_NO_SOUND_ARCHIVE);
        // From API 33 a runtime receiver must declare its export status; RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(_noSoundArchiveReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(_noSoundArchiveReceiver, filter);
        }
    }

    private void unregisterNoSoundArchiveReceiver() {
        // Guards the case where no receiver has been registered yet.
        if (_noSoundArchiveReceiver != null) {
            unregisterReceiver(_noSoundArchiveReceiver);
        }
    }

    @Override
    public void onResume() {
        Logger.v(LOG_TAG, "onResume()");

        super.onResume();

        registerNoSoundArchiveReceiver();
    }

    @Override
    public void onPause() {
        Logger.v(LOG_TAG, "onPause()");

        super.onPause();

        unregisterNoSoundArchiveReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_ARE_MINICARDS_LOADED, _areMinicardsLoaded);
    }

    @Override
    public Loader<List<CMinicard>> onCreateLoader(int i, Bundle bundle) {
        // A null bundle comes from initLoader in onCreate and yields a loader without a query.
        if (bundle == null) {
            return new MinicardLoader(this);
        }

        String heading = bundle.getString("heading");
        CLanguagePair languagePair = getLanguagePair();
        // Lemmas, prefix variants for the last word and suggestions are all looked up, and
        // variants and suggestions are translated. Direction detection is off, so the current pair
        // is used as it is.
        CMinicardParameters minicardParameters = new CMinicardParameters();
        minicardParameters.CardsParameters.EnableLemmasAlways = true;
        minicardParameters.CardsParameters.EnablePrefixVariantsForLastWord = true;
        minicardParameters.CardsParameters.EnableSuggestions = true;
        minicardParameters.CardsParameters.DetectLanguageDirection = false;
        minicardParameters.TranslateVariants = true;
        minicardParameters.TranslateSuggestions = true;

        // The flag is cleared so that the coming results are applied, and the heading is shown
        // while the lookup runs.
        _areMinicardsLoaded = false;
        _minicard.setHeadingText(heading);

        return new MinicardLoader(this, heading, languagePair, minicardParameters, this);
    }

    @Override
    public void onLoadFinished(Loader<List<CMinicard>> listLoader, List<CMinicard> minicardList) {
        if (_areMinicardsLoaded) {
            return;
        }

        // A null or non-empty result resets the counter; only an empty list counts. Starting from
        // 5, five empty lists in a row bring it to 0 on the fifth, which shows the hint and resets
        // it to 5.
        if (minicardList == null || minicardList.size() != 0) {
            _quantityNoTranslation = MAX_QUANTITY_NO_TRANSLATION;
        } else {
            _quantityNoTranslation--;
            if (_quantityNoTranslation == 0) {
                ServiceHelper.showToast(this, R.string.message_switch_language, Toast.LENGTH_LONG);
                _quantityNoTranslation = MAX_QUANTITY_NO_TRANSLATION;
            }
        }

        // A null result leaves the flag false and the widget untouched.
        _areMinicardsLoaded = (minicardList != null);

        if (_areMinicardsLoaded) {
            updateMinicards(minicardList);
        }
    }

    private void updateMinicards(List<CMinicard> cards) {
        // An empty or null list still shows the widget, with only the heading.
        boolean noSuggestions = (cards == null || cards.isEmpty());
        MinicardWidget minicard = getMinicard();
        // clear wipes the heading too, so it is saved first and put back afterwards.
        String heading = minicard.getHeadingText();
        minicard.clear();
        minicard.setHeadingText(heading);

        if (!noSuggestions) {
            for (CMinicard card : cards) {
                for (CShortCard shortCard : card.GetTranslations()) {
                    minicard.setLanguage(getLanguagePair());
                    minicard.setTranslation(shortCard);
                    minicard.setSoundResource(shortCard.SoundArchive, shortCard.SoundName);

                    // The inner loop stops at the first translation whose pair equals the current
                    // pair; any translations before it have already been passed to the widget.
                    if (shortCard.Languages.equals(getLanguagePair())) {
                        break;
                    }
                }
            }
        }

        minicard.setVisibility(View.VISIBLE);
        minicard.changeStatus(MinicardWidget.STATE.VIEWING, null);
    }

    @Override
    public void onLoaderReset(Loader<List<CMinicard>> listLoader) {
        Logger.d(LOG_TAG, "Lingvo loader reset");

        MinicardWidget minicard = getMinicard();

        minicard.changeStatus(MinicardWidget.STATE.VIEWING, null);
    }

    public void openMinicard(String query) {
        // restartLoader discards the running load, so results for an older query are not applied;
        // the widget stays in SEEKING until onLoadFinished.
        _minicard.clear();

        Bundle args = new Bundle();
        args.putString("heading", query.trim());

        getLoaderManager().restartLoader(0, args, this);
        _minicard.changeStatus(MinicardWidget.STATE.SEEKING, null);
    }

    protected MinicardWidget getMinicard() {
        return _minicard;
    }

    protected void openErrorMinicard() {
        openErrorMinicard("");
    }

    /**
     * Null-checked so it can be called before onCreate has found the widget; it shows only the
     * heading, in viewing state.
     */
    protected void openErrorMinicard(String query) {
        if (_minicard != null) {
            _minicard.clear();
            _minicard.setHeadingText(query);
            _minicard.setVisibility(View.VISIBLE);
            _minicard.changeStatus(MinicardWidget.STATE.VIEWING, null);
        }
    }

    @Override
    protected RelativeLayout addFrontLayout( ) {
        return null;
    }

    private void setupLanguageChooser() {
        // Limits the language chooser to languages that support recognition.
        setLanguageFilter(EngineLanguageAdapter.LanguageFilter.RECOGNITION);
        setBoundToCurrentLanguage(true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Logger.v(LOG_TAG, "onPostCreate()");

        super.onPostCreate(savedInstanceState);
        // After recreation the launching intent is not handled again, which leaves the restored
        // fragments as they were.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.v(LOG_TAG, "onNewIntent()");

        super.onNewIntent(intent);

        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        Logger.v(LOG_TAG, "onDestroy()");

        super.onDestroy();

        // Unregistering stops the engine manager from calling back into a destroyed activity.
        Lingvo.getEngineManager().unregisterTranslationObserver(_translationObserver);

        if (_soundInstallAgent != null) {
            _soundInstallAgent.close();
        }
    }

    @Override
    protected void onLingvoEngineInitialized(ILingvoEngine engine) {
        super.onLingvoEngineInitialized(engine);
        handleEngineChanged(engine);
    }

    @Override
    protected void onLingvoEngineException(LingvoEngineException exception) {
        super.onLingvoEngineException(exception);
        handleEngineException(exception);
    }

    @Override
    public void onArticleRequest(String heading, CLanguagePair languagePair,
                                 String dictionary) {
        Logger.v(LOG_TAG, "onArticleRequest()");

        openCard(heading, languagePair, null, false);
    }

    @Override
    public void onSoundRequest(String soundArchive, String soundFile) {
        Logger.v(LOG_TAG, "onSoundRequest(): " + soundArchive + "/" + soundFile);

        Uri uriToOpen = LingvoUriUtils.encodeSoundUri(soundArchive, soundFile);

        TranslationContract.Intents.playSound(this, uriToOpen);
    }

    @Override
    public void onUrlRequest(Uri uri) {
        Logger.v(LOG_TAG, "onUrlRequest(): " + uri);

        if (!UriUtils.openUri(this, uri)) {
            Logger.w(LOG_TAG, "Can't load URI: " + uri);
        }
    }

    @Override
    public void onParadigmsRequest(String paradigmsHeading,
                                   LANGID languageId) {
        Logger.v(LOG_TAG, "onParadigmsRequest(): " + paradigmsHeading);

        addDetailFragment(ParadigmsFragment.newInstance(paradigmsHeading, languageId));
    }

    private void handleIntent(Intent intent) {
        Logger.v(LOG_TAG, "handleIntent(): " + intent);

        // Only ACTION_VIEW intents carry an article URI; all other actions are ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            openCard(intent);
        }
    }

    private void openCard(Intent intent) {
        final ArticleRequest articleRequest
                = LingvoUriUtils.decodeArticleUri(intent.getData());
        if (articleRequest == null) {
            Logger.w(LOG_TAG, "Failed to decode article URI: " + intent.getData());
            return;
        }

        // The fragment change waits until transactions are allowed, because an intent can arrive
        // after the state has been saved.
        executeActionWhenFragmentTransactionsAreAllowed(
                new Runnable() {
                    @Override
                    public void run() {
                        openCard(articleRequest.word,
                                articleRequest.direction, articleRequest.dictionary, false);
                    }
                });
    }

    /**
     * With changed true, the detail fragment is replaced. Otherwise a card is added on top, unless
     * a CardFragment that is added and visible already shows the same article URI.
     */
    void openCard(String query, CLanguagePair languagePair,
                            String translationDirection, boolean changed) {
        Logger.v(LOG_TAG, "openCard()");

        if (changed) {
            setDetailFragment(CardFragment.newInstance(query, languagePair, translationDirection,
                    true, false, _isUserInitiatedClick));
        } else {
            Uri articleUri = LingvoUriUtils.encodeArticleUri(query, languagePair, translationDirection);
            Fragment detailFragment = getDetailFragment();
            if (detailFragment instanceof CardFragment) {
                CardFragment detailCardFragment = (CardFragment) detailFragment;
                if (detailCardFragment.isAdded()
                        && (!detailCardFragment.isHidden())
                        && articleUri.equals(detailCardFragment.getArticleUri())) {
                    Logger.i(LOG_TAG, "The article is already opened");
                    return;
                }
            }
            addDetailFragment(CardFragment.newInstance(query, languagePair, translationDirection,
                    true, false, _isUserInitiatedClick));
        }
    }

    private void handleEngineChanged(ILingvoEngine engine) {
        if (_engine == engine) {
            return;
        }

        _engine = engine;

        // The options menu is rebuilt to match the new engine.
        invalidateOptionsMenu();

        final PreferenceUtils preferenceUtils
                = PreferenceUtils.getInstance();
        if (engine != null) {
            // Offers to download dictionaries only on the first app start and only when the engine
            // has no enabled, licensed dictionaries; Yes opens the package screen.
            if (preferenceUtils.checkFirstStartApp()
                    && !engine.Dictionaries().HasEnabledAndLicensedDictionaries()) {
                DialogUtils.showSimpleYesNoDialog(this, R.string.label_dialog_download_dictionaries,
                        R.string.dialog_download_dictionaries,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(Navigation.getInstance().createPackageIntent(CardFragmentActivity.this));
                            }
                        });
            }
        }

        // The analytics consent question is asked on any engine change, including a change to
        // null, while PreferenceUtils reports it unchecked; Yes and No each store the choice.
        if (!preferenceUtils.checkIsFlurryChecked()) {
            DialogUtils.showSimpleYesNoDialog(this, R.string.label_dialog_flurry,
                    R.string.dialog_enable_flurry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceUtils.getInstance().setFlurryEnable(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceUtils.getInstance().setFlurryEnable(false);
                        }
                    });
        }
    }

    private void handleEngineException(LingvoEngineException exception) {
        // An engine failure is handled as a change to no engine.
        handleEngineChanged(null);

        // In multi-pane mode a removed storage closes the activity; in single-pane mode the
        // activity stays open.
        if (getPaneMode() != PaneMode.SINGLE) {
            if (exception instanceof StorageRemovedException) {
                finish();
                return;
            }
        }
    }

    private class SoundInstallListenerImpl implements SoundInstaller.SoundInstallationListener {
        @Override
        public void onSoundInstalled(String name) {
            setSoundEnabled(name, true);
        }

        @Override
        public void onSoundUninstalled(String name) {
            setSoundEnabled(name, false);
        }

        @Override
        public void onSoundNotInstalled(String name) {
        }

        /**
         * The label and flag are not used; any install change just refreshes the minicard view.
         */
        private void setSoundEnabled(String label, boolean enabled) {
            CardFragmentActivity.this.getMinicard().updateView();
        }
    }

    private class NoSoundArchiveReceiver extends BroadcastReceiver {
        static final String ACTION_NO_SOUND_ARCHIVE
                = "com.mitavik.mobile.lingvo.intent.action.NO_SOUND_ARCHIVE";
        /**
         * Carries the sound archive id, which is used both to check install progress and to look
         * up the product.
         */
        static final String EXTRA_SOUND_ARCHIVE
                = "com.mitavik.mobile.lingvo.intent.extra.SOUND_ARCHIVE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(LOG_TAG, "NoSoundArchiveReceiver.onReceive(): " + intent);

            if (ACTION_NO_SOUND_ARCHIVE.equals(intent.getAction())) {

                if (!isDetailStackEmpty()) {
                    // Don't show the dialog if there are fragments in a detail stack
                    return;
                }

                final String soundFile
                        = intent.getStringExtra(EXTRA_SOUND_ARCHIVE);

                // An archive that is already being installed gets a toast instead of a second
                // offer.
                if (!isSoundDownloading(soundFile)) {
                    offerToDownloadSound(soundFile);
                } else {
                    ServiceHelper.showToast(CardFragmentActivity.this,
                            R.string.dialog_sound_file_is_downloading, Toast.LENGTH_LONG);
                }
            }
        }

        private boolean isSoundDownloading(String soundFile) {
            return _soundInstallAgent.soundIsBeingInstalled(soundFile);
        }

        private void offerToDownloadSound(final String soundFile) {
            // Confirming the dialog starts the install and shows a toast saying the download has
            // begun.
            Sound sound = ProductRepository.getInstance().getSoundById(soundFile);

            DialogUtils.showDownloadSoundDialog(CardFragmentActivity.this, sound, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadSoundFile(soundFile);
                    ServiceHelper.showToast(CardFragmentActivity.this,
                            R.string.message_sound_donwloading_began, Toast.LENGTH_LONG);
                }
            });
        }

        void downloadSoundFile(String soundFile) {
            _soundInstallAgent.installSound(soundFile);
        }
    }
}
