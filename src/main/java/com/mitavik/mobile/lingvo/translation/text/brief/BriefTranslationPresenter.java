/*
 * Presenter for the brief-translation activity. On first attach it picks a parser from the
 * launching intent, parses the parameters, and may ask the user to choose a translation direction;
 * every attach creates a fresh pager adapter. The first window focus extracts the text and starts
 * a single BriefTranslation task, whose completion fills the adapter and sets the
 * found-translations element. It also provides the direction dialog, routes the music volume
 * stream while resumed, and answers sound and detailed-translation requests from the pages.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.LingvoUriUtils;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.UserRequestListener;
import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;
import com.mitavik.mobile.lingvo.translation.sound.SoundService;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

import java.util.List;

public final class BriefTranslationPresenter extends BaseActivityPresenter {
    public BriefTranslationIntentParser intentParser;
    public BriefTranslationParameters parameters;
    @Nullable
    public BriefTranslationPagerAdapter briefTranslationAdapter;
    @Nullable
    public String translatedText;
    @Nullable
    public BriefTranslation translationTask;

    @Override
    public BriefTranslationActivity getActivity() {
        // The attached view is assumed to be a BriefTranslationActivity; the cast fails otherwise.
        return (BriefTranslationActivity) view;
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        // A new adapter is made on every attach because it is bound to the current activity's
        // fragment manager.
        BriefTranslationPagerAdapter briefTranslationAdapter = new BriefTranslationPagerAdapter(getActivity().getSupportFragmentManager());
        this.briefTranslationAdapter = briefTranslationAdapter;
    }

    @Override
    public void onViewAttachedFirstTime() {
        // Throws IllegalArgumentException if the intent's action is null or unsupported, so
        // parameters are never set in that case.
        intentParser = BriefTranslationIntentParserFactory.createFromAction(getActivity());
        parameters = intentParser.parseIntent(getActivity().getIntent());
        requestTranslationDirectionFromUserIfNeeded();
    }

    public BriefTranslationParameters getParameters() {
        return parameters;
    }

    public void openFullTranslation() {
        // Falls back to an empty string when no text has been extracted yet.
        Navigation.getInstance().translateText(getActivity(), translatedText == null ? "" : translatedText, false);
    }

    public void onWindowFocus() {
        // The task field acts as a once-only guard, so repeated focus changes do not extract and
        // translate the text again.
        if (translationTask != null)
            return;
        translatedText = intentParser.extractTextFromIntent(getActivity().getIntent());
        // A null text is translated as an empty string.
        translationTask = new BriefTranslation(parameters.briefTranslationParameters, translatedText == null ? "" : translatedText, parameters.translationDirection) {
            @Override
            public void onCompletion(@NonNull List<CMinicard> minicards) {
                briefTranslationAdapter.setBriefTranslations(minicards);
                // TRANSLATIONS_ARE_FOUND is set true only when the engine returned at least one
                // minicard.
                updatePermanentViewElement(BriefTranslationActivity.Element.TRANSLATIONS_ARE_FOUND, !minicards.isEmpty());
            }
        };
        translationTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resumed, the volume keys control the music stream used for sound playback; onPause
        // hands control back to the default stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Nullable
    @Override
    public DialogModel getDialogModel(@NonNull String dialogTag) {
        switch (dialogTag) {
            // The positive button opens settings and closes this activity; the negative button
            // resets the stored external direction, so the question is not asked again.
            case "DIALOG_SELECT_TRANSLATION_DIRECTION": {
                DialogModel dialogModel = new QuestionDialogModel(R.string.questionSelectTranslationDirection) {
                    @Override
                    public void onPositiveButtonClick() {
                        Navigation.getInstance().showSettingsForResult(BriefTranslationPresenter.this.getActivity());
                        BriefTranslationPresenter.this.getActivity().finish();
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        ApplicationState.getInstance().resetExternalTranslationDirection();
                    }
                };
                dialogModel.setTitle(R.string.titleTranslationDirection);
                return dialogModel;
            }
            default: {
                return null;
            }
        }
    }

    public final UserRequestListener userRequestListener = new UserRequestListener() {
        @Override
        public void onSoundRequest(@NonNull SoundRequest soundRequest) {
            SoundService.playSound(getActivity(), soundRequest);
        }

        @Override
        public void onDetailedTranslationRequest(@NonNull TranslationRequest translationRequest) {
            // A new request is built from the direction and text only. CLEAR_TASK together with
            // NEW_TASK starts the full translation in a fresh task, and this overlay then
            // finishes.
            Uri uri = LingvoUriUtils.encodeTranslationUri(new TranslationRequest(translationRequest.direction, translationRequest.text));
            Intent lingvoTranslateIntent = new Intent(Intent.ACTION_VIEW, uri);
            lingvoTranslateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            lingvoTranslateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(lingvoTranslateIntent);
            getActivity().finish();
        }
    };

    /**
     * The question is asked only when the stored direction is undefined and the engine is
     * initialized. With at most one active direction there is nothing to choose, so the stored
     * direction is reset silently.
     */
    public final void requestTranslationDirectionFromUserIfNeeded() {
        if (!ApplicationState.getInstance().externalTranslationDirectionIsUndefined())
            return;
        if (!Engine.getInstance().isInitialized())
            return;
        if (Engine.getInstance().getActiveTranslationDirections().size() <= 1) {
            ApplicationState.getInstance().resetExternalTranslationDirection();
            return;
        }
        showDialog("DIALOG_SELECT_TRANSLATION_DIRECTION");
    }
}
