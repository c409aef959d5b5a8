/*
 * Detail pane for the single dictionary named in the fragment arguments. onCreateView inflates a
 * table showing the name, entry count, file size and annotation, plus rows for activation,
 * deactivation, deletion, and sound installation or deletion. Button clicks only forward to
 * DictionaryItemPresenter; the presenter pushes state back through applyViewElement using the
 * Element keys. setupViews reads the dictionary from the presenter while the view is created. If
 * the presenter has none, the whole root is hidden and the row fields stay null.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseFragment;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public final class DictionaryItemFragment extends BaseFragment {

    //--- Constants

    public enum Element implements ViewElement {
        /**
         * Value is a Boolean, true when the dictionary is active.
         */
        DICTIONARY_STATE,
        /**
         * Value is a SoundState.
         */
        SOUND_STATE
    }

    @NonNull
    private static final String KEY_DICTIONARY_NAME = "KEY_DICTIONARY_NAME";


    //--- Fields

    public TextView stateView;
    public TableRow activationRow;
    public TableRow deactivationRow;
    public TextView soundStateView;
    public TableRow soundInstallationRow;
    public TableRow soundDeletionRow;


    //--- Public methods

    public static DictionaryItemFragment newInstance(@NonNull String dictionaryName) {
        DictionaryItemFragment fragment = new DictionaryItemFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_DICTIONARY_NAME, dictionaryName);
        // The name is passed through arguments so the system can restore it when it recreates the
        // fragment.
        fragment.setArguments(arguments);
        return fragment;
    }


    //--- BaseFragment

    @Override
    public Class<? extends BasePresenter> getPresenterType() {
        return DictionaryItemPresenter.class;
    }

    @Override
    public void applyViewElement(ViewElement element, @Nullable Object value) {
        // Keys from other ViewElement types are handled by the base class.
        if (!(element instanceof Element)) {
            super.applyViewElement(element, value);
            return;
        }

        switch ((Element) element) {
            case DICTIONARY_STATE:
                // Unboxing cast; a null value would throw here.
                updateDictionaryState((boolean) value);
                break;
            case SOUND_STATE:
                updateSoundState((SoundState) value);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_dictionary_item, container, false);
        setupViews(view);
        return view;
    }


    //--- Accessors

    @NonNull
    public String getDictionaryName() {
        // Only newInstance sets arguments, so any other construction fails here. A missing key
        // yields "".
        if (null == getArguments()) {
            throw new IllegalArgumentException("Incorrect fragment instantiation");
        }

        return getArguments().getString(KEY_DICTIONARY_NAME, "");
    }

    @NonNull
    @Override
    public DictionaryItemPresenter getPresenter() {
        return (DictionaryItemPresenter) presenter;
    }


    //--- Utilities

    @NonNull
    public final CharSequence formatAnnotation(@NonNull IDictionary dictionary) {
        // prepare annotation
        String annotation = dictionary.GetAnnotation(getCurrentLanguage().oldLanguage).trim();

        // remove duplicated dictionary title
        if (annotation.startsWith(dictionary.Name())) {
            // Pattern.quote stops characters in the name from acting as regex syntax. Only a title
            // followed by optional whitespace and a line break is removed. Example: "Name \nText"
            // becomes "Text".
            annotation = annotation.replaceFirst(
                    Pattern.quote(dictionary.Name()) + "\\s*\n", "");
        }

        // make long spaces into equal double-spaced paragraphs
        return annotation.replaceAll("\\s{2,}", "\n\n");
    }

    @NonNull
    public final Language getCurrentLanguage() {
        String defaultLanguage = Locale.getDefault().getLanguage();

        // Only a Russian device language maps to Russian; every other language falls back to
        // English.
        return defaultLanguage.equals("ru") ? Language.RUSSIAN : Language.ENGLISH;
    }

    public final void setupViews(@NonNull View view) {
        IDictionary dictionary = getPresenter().getDictionary();
        if (dictionary == null) {
            view.findViewById(R.id.root).setVisibility(View.GONE);
            return;
        }

        ((TextView) view.findViewById(R.id.name)).setText(dictionary.Name());
        ((TextView) view.findViewById(R.id.entryCount)).setText(
                String.valueOf(dictionary.GetWordsCount()));
        ((TextView) view.findViewById(R.id.fileSize)).setText(
                Formatter.formatFileSize(getActivity(), new File(dictionary.Path()).length()));

        stateView = ((TextView) view.findViewById(R.id.state));
        activationRow = ((TableRow) view.findViewById(R.id.activationRow));
        view.findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().changeDictionaryState(true);
            }
        });
        deactivationRow = ((TableRow) view.findViewById(R.id.deactivationRow));
        view.findViewById(R.id.deactivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().changeDictionaryState(false);
            }
        });
        // Deletion and both sound actions go through the presenter's confirm methods rather than
        // acting directly.
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().confirmDeletingDictionary();
            }
        });

        soundStateView = ((TextView) view.findViewById(R.id.soundState));
        soundInstallationRow = ((TableRow) view.findViewById(R.id.soundInstallationRow));
        view.findViewById(R.id.installSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().confirmInstallingSound();
            }
        });
        soundDeletionRow = ((TableRow) view.findViewById(R.id.soundDeletionRow));
        view.findViewById(R.id.deleteSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().confirmDeletingSound();
            }
        });

        ((TextView) view.findViewById(R.id.annotation)).setText(formatAnnotation(dictionary));
    }

    public final void updateDictionaryState(boolean active) {
        // Both rows are hidden first so exactly one of them is visible afterwards.
        activationRow.setVisibility(View.GONE);
        deactivationRow.setVisibility(View.GONE);

        if (active) {
            stateView.setText(R.string.labelActiveDictionaryState);
            stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ready, 0);
            deactivationRow.setVisibility(View.VISIBLE);
        } else {
            stateView.setText(R.string.labelInactiveDictionaryState);
            stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            activationRow.setVisibility(View.VISIBLE);
        }
    }

    public final void updateSoundState(@NonNull SoundState state) {
        soundInstallationRow.setVisibility(View.GONE);
        soundDeletionRow.setVisibility(View.GONE);

        // The icon is cleared first; only INSTALLED sets it again.
        soundStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        soundStateView.setText(state.labelId);

        // Only NOT_INSTALLED and INSTALLED reveal an action row. Any other state shows just its
        // label.
        switch (state) {
            case NOT_INSTALLED:
                soundInstallationRow.setVisibility(View.VISIBLE);
                break;
            case INSTALLED:
                soundStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ready, 0);
                soundDeletionRow.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }
}
