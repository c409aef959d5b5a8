/*
 * Shows a detailed translation, lets the user search inside it and step through matches, zoom its
 * text, toggle examples of use, and open inflected forms or install morphologies. Setup starts in
 * onViewCreated: it finds the views, wires the listeners, applies the stored scale, gives the
 * search observer to the translation view, asks the presenter to set up the translation, and then
 * restores scroll, match and search-panel state. The presenter holds the state that outlives the
 * view: pixel and relative scroll position, current match, scale, the examples flag and whether
 * search is open. The fragment copies that state into the view on restore and back out on save,
 * stop and close. The presenter calls back through applyViewElement, manageEmptyView and
 * onTranslationLoaded.
 */
package com.mitavik.mobile.lingvo.translation.result.detailed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.text.SimplifiedTextWatcher;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultActivity;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultFragment;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.master_detail.StatefulFragment;

public final class DetailedTranslationFragment extends TranslationResultFragment
    implements StatefulFragment {

    /**
     * Set by manageEmptyView; onPrepareOptionsMenu enables the examples items only when this is
     * true and the presenter reports optional data.
     */
    public boolean translationIsFound;
    public EditText textToSearch;
    public ImageButton installMorphologies;
    public ImageButton nextMatch;
    public ImageButton previousMatch;
    public ImageButton search;
    public ImageButton viewInflectedForms;
    public ImageButton zoomOut;
    /**
     * Keeps the last scale toast so a later zoom tap can cancel it before showing the new one.
     */
    public Toast currentScaleMessage;
    public DetailedTranslationView translationView;
    public FrameLayout translationResult;
    public LinearLayout searchPanel;
    public TextView searchResult;
    /**
     * Looked up in onCreateOptionsMenu; onPrepareOptionsMenu dereferences both, so the menu must
     * be inflated first.
     */
    public MenuItem hideExamplesOfUse;
    public MenuItem showExamplesOfUse;


    @Override
    public Class<? extends BasePresenter> getPresenterType() {
        return DetailedTranslationPresenter.class;
    }

    @Override
    public DetailedTranslationPresenter getPresenter() {
        return (DetailedTranslationPresenter)presenter;
    }

    /**
     * Takes the back press only when the search field has focus and the presenter says search is
     * open; it then closes search. In every other case it returns false, so normal back handling
     * goes ahead.
     */
    @Override
    public boolean changeStateOnBackPressed() {
        if (getParentActivity().getFocusedView() != textToSearch) {
            return false;
        }

        if (!getPresenter().toShowSearch) {
            return false;
        }

        closeSearch();
        return true;
    }

    /**
     * The presenter asks for a refresh by name. "ELEMENT_MENU" rebuilds the menu, which runs
     * onPrepareOptionsMenu again. "ELEMENT_BUTTONS" re-evaluates the morphology buttons. Any other
     * name is ignored.
     */
    @Override
    public void applyViewElement(String elementName, Object context) {
        switch (elementName) {
            case "ELEMENT_MENU":
                requireActivity().invalidateOptionsMenu();
                break;

            case "ELEMENT_BUTTONS":
                setupMorphology();
                break;
        }
    }

    public String getTextToSearch() {
        return textToSearch.getText().toString();
    }

    public DetailedTranslationView getTranslationView() {
        return translationView;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Without this flag the options-menu callbacks below would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.detailed_translation, menu);
        hideExamplesOfUse = menu.findItem(R.id.hideExamplesOfUse);
        showExamplesOfUse = menu.findItem(R.id.showExamplesOfUse);

        // The presenter receives the menu only after both items have been stored in the fields.
        getPresenter().onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        getParentActivity().setTitle(R.string.titleTranslation);
        return inflater.inflate(R.layout.fragment_detailed_translation, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getPresenter().onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter decides from the item id whether the selection was handled.
        return getPresenter().onOptionsItemSelected(item.getItemId());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one of the two items is visible, chosen by the presenter's current flag. Both
        // are enabled only if a translation was found and it has optional data; for example, a
        // missing translation leaves both disabled.
        hideExamplesOfUse.setVisible(getPresenter().toShowExamplesOfUse());
        showExamplesOfUse.setVisible(!getPresenter().toShowExamplesOfUse());
        boolean menuItemsShouldBeEnabled = translationIsFound && getPresenter().translationHasOptionalData();
        hideExamplesOfUse.setEnabled(menuItemsShouldBeEnabled);
        showExamplesOfUse.setEnabled(menuItemsShouldBeEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();

        getParentActivity().restoreFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // Only the relative position and the match are saved here. On recreation with saved state,
        // restoreState applies this relative value and marks the content size as changed.
        getPresenter().relativeVerticalScrollPosition = translationView.calculateRelativeVerticalScrollPosition();
        getPresenter().currentMatchNumber = translationView.currentMatchNumber;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Captures everything restoreState compares when this same fragment instance gets its view
        // back later.
        saveParametersIfNextCardIsOpened();
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        setupViews(view, state);
    }

    /**
     * Records the flag and refreshes the menu if the fragment is attached. A missing translation
     * shows the no-translation view and hides the result container; it throws
     * IllegalStateException if there is no root view yet. The found case changes no visibility
     * here.
     */
    public void manageEmptyView(boolean translationIsFound) {
        this.translationIsFound = translationIsFound;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        if (!translationIsFound) {
            View root = getView();
            if (root != null) {
                root.findViewById(R.id.noTranslation).setVisibility(View.VISIBLE);
                translationResult.setVisibility(View.GONE);
            } else {
                throw new IllegalStateException("No root view");
            }
        }
    }

    /**
     * Makes the translation view fill its parent, then restores scroll and search once the queued
     * work runs. It also attaches the search-text listener.
     */
    public void onTranslationLoaded() {
        ViewGroup.LayoutParams layoutParameters = translationView.getLayoutParams();
        layoutParameters.height = ViewGroup.LayoutParams.MATCH_PARENT;
        translationView.setLayoutParams(layoutParameters);

        // Posting defers the restore to a later turn of the UI thread, after the layout change
        // above has been queued.
        translationView.post(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the presenter has been detached, so it stops early.
                if (getPresenter() == null) {
                    // No presenter attached any more.
                    return;
                }

                translationView.restoreVerticalScrollPosition();

                // With search open, the stored query is re-applied. Otherwise the result container
                // is made visible at this point.
                if (getPresenter().toShowSearch) {
                    translationView.restoreSearch(textToSearch.getText().toString());
                } else {
                    translationResult.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each edit unlocks scrolling and starts a new asynchronous find for the full current
        // text. Results arrive through searchObserver.
        textToSearch.addTextChangedListener(new SimplifiedTextWatcher() {
            @Override
            public void onChange(String text) {
                translationView.unlockScrolling();
                translationView.findAllAsync(text);
            }
        });
    }

    /**
     * Copies the view's current match into the presenter so that reopening search through the
     * search button resumes at the same match. It then restores the button, hides the keyboard and
     * the panel, and removes the search from the view.
     */
    public final void closeSearch() {
        getPresenter().toShowSearch = false;
        getPresenter().currentMatchNumber = translationView.currentMatchNumber;
        search.setVisibility(View.VISIBLE);
        getParentActivity().hideKeyboardIfShown(textToSearch);
        searchPanel.setVisibility(View.GONE);
        translationView.removeSearch();
    }

    public final TranslationResultActivity getParentActivity() {
        return (TranslationResultActivity)getActivity();
    }

    /**
     * The first call on a fresh instance takes the else branch. With saved state, it applies the
     * saved relative position and match and forces a content-size change; it then sets
     * isBeingRestored. Later calls compare the values saved in onStop with the current app
     * settings.
     */
    public final void restoreState(Bundle state) {
        boolean previousDetailedTranslationWasOpened = isBeingRestored;
        if (previousDetailedTranslationWasOpened) {
            int newScale = ApplicationState.getInstance().getTranslationContentScale();
            // For example, a saved scale of 100 against a current scale of 110 marks the content
            // size as changed.
            boolean scaleHasChanged = getPresenter().scale != newScale;
            translationView.setContentSizeIsChanged(scaleHasChanged);
            boolean examplesOfUseDisplayingShouldBeChanged =
                getPresenter().toShowExamplesOfUse != ApplicationState.getInstance().toShowExamplesOfUseInTranslation();
            // If the examples setting has changed since the save, the saved offsets no longer fit
            // the content. Scroll and match are therefore reset to the top and to zero instead of
            // restored.
            if (examplesOfUseDisplayingShouldBeChanged) {
                translationView.setVerticalScrollPosition(0);
                translationView.setRelativeVerticalScrollPosition(0.0F);
                translationView.currentMatchNumber = 0;
            } else {
                translationView.setVerticalScrollPosition(getPresenter().verticalScrollPosition);
                translationView.setRelativeVerticalScrollPosition(getPresenter().relativeVerticalScrollPosition);
                translationView.currentMatchNumber = getPresenter().currentMatchNumber;
            }
        } else {
            isBeingRestored = true;
            if (state != null) {
                // Restored from a saved instance state
                translationView.setRelativeVerticalScrollPosition(getPresenter().relativeVerticalScrollPosition);
                translationView.currentMatchNumber = getPresenter().currentMatchNumber;
                translationView.setContentSizeIsChanged(true);
            }
        }

        // Re-opens the search panel if it was open. INVISIBLE keeps the search button's space in
        // the layout.
        if (getPresenter().toShowSearch) {
            search.setVisibility(View.INVISIBLE);
            searchPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onStop. It stores the pixel offset as well as the relative one, and the app's
     * examples setting and scale at that moment, for the comparison in restoreState.
     */
    public final void saveParametersIfNextCardIsOpened() {
        getPresenter().verticalScrollPosition = translationView.getScrollY();
        getPresenter().relativeVerticalScrollPosition = translationView.calculateRelativeVerticalScrollPosition();
        getPresenter().toShowExamplesOfUse = ApplicationState.getInstance().toShowExamplesOfUseInTranslation();
        getPresenter().scale = ApplicationState.getInstance().getTranslationContentScale();
        getPresenter().currentMatchNumber = translationView.currentMatchNumber;
    }

    /**
     * Each button is shown only when the presenter says so; otherwise it is GONE and takes no
     * space.
     */
    public final void setupMorphology() {
        viewInflectedForms.setVisibility(getPresenter().inflectedFormsExistForTranslatedText() ? View.VISIBLE : View.GONE);
        installMorphologies.setVisibility(getPresenter().morphologyShouldBeInstalled() ? View.VISIBLE : View.GONE);
    }

    public final void setupSearch(View root) {
        searchPanel = (LinearLayout)root.findViewById(R.id.searchPanel);
        textToSearch = (EditText)root.findViewById(R.id.textToSearch);
        // Returning false leaves the touch to the EditText's normal handling after scrolling is
        // unlocked.
        textToSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                translationView.unlockScrolling();
                // Leave the touch to the EditText's usual handling.
                return false;
            }
        });
        getParentActivity().startObservingEditTextToManageKeyboard(textToSearch);
        searchResult = (TextView)root.findViewById(R.id.result);
        previousMatch = (ImageButton)root.findViewById(R.id.previousMatch);
        // The previous and next buttons differ only in the direction passed to findNext; both
        // unlock scrolling first and hide the keyboard afterwards.
        previousMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationView.unlockScrolling();
                translationView.findNext(false);
                getParentActivity().hideKeyboardIfShown(textToSearch);
            }
        });
        nextMatch = (ImageButton)root.findViewById(R.id.nextMatch);
        nextMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationView.unlockScrolling();
                translationView.findNext(true);
                getParentActivity().hideKeyboardIfShown(textToSearch);
            }
        });
        search = (ImageButton)root.findViewById(R.id.search);
        // Opening search seeds the view's match number from the presenter before re-running the
        // existing query, so that the saved match is the one restored.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().toShowSearch = true;
                searchResult.setText("");
                translationView.currentMatchNumber = getPresenter().currentMatchNumber;
                search.setVisibility(View.INVISIBLE);
                searchPanel.setVisibility(View.VISIBLE);
                textToSearch.requestFocus();
                getParentActivity().tryToShowKeyboard(textToSearch);
                translationView.restoreSearch(textToSearch.getText().toString());
            }
        });
        root.findViewById(R.id.closeSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
    }

    /**
     * Must run after translationView is assigned. The observer is set before the presenter sets up
     * the translation, so the first search results reach the labels.
     */
    public final void setupTranslation(int scale) {
        translationView.setWholeView(translationResult);
        translationView.getSettings().setTextZoom(scale);
        translationView.getSettings().setDisplayZoomControls(false);
        translationView.setSearchObserver(searchObserver);
        getPresenter().setupTranslation();
    }

    /**
     * Order matters. translationView is found just before setupTranslation and setupZoom use it.
     * restoreState runs last because it needs the view, the search button and the panel. The
     * search listeners read translationView only when they fire.
     */
    public final void setupViews(View view, Bundle state) {
        translationResult = (FrameLayout)view.findViewById(R.id.translationResult);
        viewInflectedForms = (ImageButton)view.findViewById(R.id.viewInflectedForms);
        viewInflectedForms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().showInflectedForms();
            }
        });
        installMorphologies = (ImageButton)view.findViewById(R.id.installMorphologies);
        installMorphologies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().installMorphologies();
            }
        });

        setupSearch(view);
        int scale = ApplicationState.getInstance().getTranslationContentScale();
        translationView = (DetailedTranslationView)view.findViewById(R.id.translation);
        setupTranslation(scale);
        setupZoom(view, scale);
        restoreState(state);
    }

    /**
     * Zoom-in needs no field, but zoomOut is kept because updateToolbar toggles its visibility.
     */
    public final void setupZoom(View view, int textScale) {
        zoomOut = (ImageButton)view.findViewById(R.id.zoomOut);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScale(false);
            }
        });
        view.findViewById(R.id.zoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScale(true);
            }
        });
        updateToolbar(textScale);
    }

    /**
     * Starts from the view's current zoom and steps by 10: for example, 100 becomes 110 on zoom
     * in, and 20 becomes 10 on zoom out. The new value is stored in ApplicationState, where
     * setupViews and restoreState read it.
     */
    public final void updateScale(boolean increase) {
        int newScale = translationView.getSettings().getTextZoom();
        if (increase) {
            newScale += 10;
        } else {
            newScale -= 10;
        }
        ApplicationState.getInstance().setTranslationContentScale(newScale);
        translationView.getSettings().setTextZoom(newScale);
        // Cancelling the previous toast stops repeated taps from queueing a stack of scale
        // messages.
        if (currentScaleMessage != null) {
            currentScaleMessage.cancel();
        }
        currentScaleMessage = UserCommunication.getInstance().createMessage(
            String.format(getString(R.string.messageCurrentScale), newScale)
        );
        currentScaleMessage.show();
        updateToolbar(newScale);
    }

    /**
     * At 10 or below the zoom-out button is hidden; for example, going from 20 to 10 removes it.
     */
    public final void updateToolbar(int scale) {
        boolean minimumScaleIsReached = scale <= 10;
        zoomOut.setVisibility(minimumScaleIsReached ? View.GONE : View.VISIBLE);
    }

    /**
     * Reports each search result. Empty text clears the label and hides both arrows whatever the
     * count. Zero matches shows the no-result label. Otherwise currentMatch is zero-based, so a
     * currentMatch of 0 with 3 matches is formatted as 1 and 3.
     */
    public final DetailedTranslationView.SearchObserver searchObserver = new DetailedTranslationView.SearchObserver() {
        @Override
        public void onResult(int currentMatch, int matchCount) {
            if (textToSearch.getText().length() == 0) {
                searchResult.setText("");
                previousMatch.setVisibility(View.GONE);
                nextMatch.setVisibility(View.GONE);
            } else if (matchCount == 0) {
                searchResult.setText(getString(R.string.labelNoSearchResult));
                previousMatch.setVisibility(View.GONE);
                nextMatch.setVisibility(View.GONE);
            } else {
                searchResult.setText(String.format(getString(R.string.labelSearchResult), currentMatch + 1, matchCount));
                previousMatch.setVisibility(View.VISIBLE);
                nextMatch.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * False for a fresh instance. The first restoreState sets it, so later view recreations for
     * the same instance compare the saved state with the current settings instead.
     */
    public boolean isBeingRestored = false;
}
