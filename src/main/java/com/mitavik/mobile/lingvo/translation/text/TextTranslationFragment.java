/*
 * Holds the text input and the list of translation candidates on the text screen. Every edit goes
 * to the presenter and toggles the clear button. The search key, the search IME action or Enter
 * translate the first list item, and tapping a row translates that row. Presenter state (whether
 * the input is empty and whether the list has items) decides the empty label, the history hint and
 * the options menu items; onListModeChange refreshes these and invalidates the menu. Keyboard
 * showing and hiding go through the parent activity, and a flag remembers whether to reopen the
 * keyboard when the list comes back.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.text.SimplifiedTextWatcher;
import com.mitavik.mobile.lingvo.ui.base.BaseListFragment;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;
import com.mitavik.mobile.lingvo.ui.master_detail.StatefulFragment;

public final class TextTranslationFragment extends BaseListFragment<TranslationListItem> implements StatefulFragment {

	/**
	 * When applyViewElement receives this id, it refreshes the list mode instead of passing the
	 * element to the superclass.
	 */
	private static final String ELEMENT_LIST_MODE_CHANGE = "ELEMENT_LIST_MODE_CHANGE";

	public ImageButton clearText;
	public TextView listHint;
	public EditText translatedText;
	/**
	 * Written by hideKeyboardIfShown from the activity's result and read when the fragment is
	 * shown again. It starts true, so the keyboard reopens unless something hid it.
	 */
	public boolean toShowKeyboardOnReturnToList = true;

	@Override
	public void applyViewElement(String id, Object viewElement) {
		if (id.equals(ELEMENT_LIST_MODE_CHANGE)) {
			onListModeChange();
		} else {
			super.applyViewElement(id, viewElement);
		}
	}

	@Override
	public boolean changeStateOnBackPressed() {
		// Handles only case when EditText is focused
		if (getParentActivity().getFocusedView() != translatedText) {
			return false;
		}
		if (getTranslatedText().isEmpty()) {
			return false;
		}
		translatedText.setText(null);
		return true;
	}

	@Override
	public TextTranslationFragmentPresenter getPresenter() {
		return (TextTranslationFragmentPresenter) presenter;
	}

	@Override
	public Class<? extends BaseListPresenter> getPresenterType() {
		return TextTranslationFragmentPresenter.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the options menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.text_translation, menu);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			return;
		}
		// The keyboard reopens only if it was open when the fragment was hidden, but focus is
		// restored in every case.
		if (toShowKeyboardOnReturnToList) {
			getParentActivity().tryToShowKeyboard(translatedText);
		}
		getParentActivity().restoreFocus();
	}

	@Override
	@SuppressWarnings("Range")
	public boolean onOptionsItemSelected(MenuItem item) {
		return getPresenter().onOptionsItemSelected(item.getItemId());
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clear history is visible only while the input is empty and enabled only when the list
		// has items. Translating with an external service also requires that both the source and
		// target languages be supported. The search items need only non-empty input.
		menu.findItem(R.id.clearHistory).setVisible(getPresenter().noTextToTranslate())
				.setEnabled(getPresenter().listHasItems());
		boolean visible = ApplicationState.getInstance().inflectedFormsAreDefaultResult();
		menu.findItem(R.id.openTranslation).setVisible(visible);
		visible = !getPresenter().noTextToTranslate() &&
				getPresenter().googleTranslateSupportsLanguage(getParentActivity().getTranslationDirection().sourceLanguage) &&
				getPresenter().googleTranslateSupportsLanguage(getParentActivity().getTranslationDirection().targetLanguage);
		menu.findItem(R.id.translateInGoogle).setVisible(visible);
		visible = !getPresenter().noTextToTranslate();
		menu.findItem(R.id.translateInYandex).setVisible(visible);
		menu.findItem(R.id.searchInGoogle).setVisible(visible);
		menu.findItem(R.id.searchInYandex).setVisible(visible);
		menu.findItem(R.id.searchInWikipedia).setVisible(visible);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews(view);
		// After a restore, focus and keyboard setup are skipped. On first creation the keyboard
		// opens only when the fragment is visible and the detail is not standalone.
		if (savedInstanceState != null) {
			// Views will initialize their state on their own
			return;
		}
		getParentActivity().setInitialViewToFocus(translatedText);
		if (isHidden()) {
			return;
		}
		if (getParentActivity().getPresenter().detailFragmentIsStandalone()) {
		    return;
		}
		getParentActivity().tryToShowKeyboard(translatedText);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_text_translation;
	}

	public String getTranslatedText() {
		return translatedText.getText().toString();
	}

	public void hideKeyboardIfShown() {
		// Stores whether the keyboard was actually hidden, for use by onHiddenChanged.
		toShowKeyboardOnReturnToList = getParentActivity().hideKeyboardIfShown(translatedText);
	}

	public void selectFirstItemInList() {
		// Only marks position 0 as checked in the list view; it does not translate that item.
		getListView().setItemChecked(0, true);
	}

	@SuppressWarnings("WeakerAccess")
	public void setTranslatedText(String text) {
		// Null is ignored, so a search intent without a query leaves the field unchanged. Setting
		// the text fires the text watcher, which hands the text to the presenter. Selecting all of
		// it lets the next typed input replace it.
		if (text == null) {
			return;
		}
		translatedText.setText(text);
		translatedText.selectAll();
		getParentActivity().hideKeyboardIfShown(translatedText);
	}

	public final TextTranslationActivity getParentActivity() {
		return (TextTranslationActivity) getActivity();
	}

	public final void onListModeChange() {
		// The view may not exist yet or may already be destroyed when this is called.
		if (getView() == null) {
			return;
		}
		setListShown(true);
		// Empty input shows no empty label, while input with no results shows the "no translation"
		// label.
		if (getPresenter().noTextToTranslate()) {
			setEmptyText(null);
		} else {
			setEmptyText(getString(R.string.labelNoTranslation));
		}
		// The hint is shown only when the input is empty and the list has items. For example,
		// empty input with 3 items gives VISIBLE, and typing "cat" gives GONE.
		int visibility = (getPresenter().noTextToTranslate() && getPresenter().listHasItems()) ?
				View.VISIBLE : View.GONE;
		listHint.setVisibility(visibility);
		requireActivity().invalidateOptionsMenu();
	}

	public final void setupList(@NonNull View view) {
		listHint = (TextView) view.findViewById(R.id.listHint);
		// The list stays hidden until the first onListModeChange call shows it.
		setListShown(false);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getPresenter().translateListItem(position);
			}
		});
	}

	public final void setupTranslatedText(@NonNull View view) {
		translatedText = (EditText) view.findViewById(R.id.translatedText);
		getParentActivity().startObservingEditTextToManageKeyboard(translatedText);
		// The watcher reads clearText only when the text changes, and clearText is assigned
		// further down in this method.
		translatedText.addTextChangedListener(new SimplifiedTextWatcher() {
			@Override
			public void onChange(String translationRequest) {
				int visibility = translationRequest.isEmpty() ? View.INVISIBLE : View.VISIBLE;
				clearText.setVisibility(visibility);
				getPresenter().translateText(translationRequest);
			}
		});
		translatedText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean eventHandled = false;
				// Only the ACTION_UP of the search key is consumed; any other key returns false so
				// that default handling continues.
				if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_SEARCH) {
					getPresenter().tryToTranslateFirstItemInList();
					eventHandled = true;
				}
				return eventHandled;
			}
		});
		translatedText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// A hardware Enter arrives as IME_NULL with a key event. Only its ACTION_DOWN counts,
			// so one press translates once.
			boolean onEnterAction(int actionId, KeyEvent event) {
				return actionId == EditorInfo.IME_NULL && event != null &&
					event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean eventHandled = onEnterAction(actionId, event);
				if (actionId == EditorInfo.IME_ACTION_SEARCH || eventHandled) {
					getPresenter().tryToTranslateFirstItemInList();
					eventHandled = true;
				}
				return eventHandled;
			}
		});
		clearText = (ImageButton) view.findViewById(R.id.clearText);
		clearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting null text fires the watcher with an empty string, which hides this
				// button and updates the presenter.
				translatedText.setText(null);
				getParentActivity().tryToShowKeyboard(translatedText);
			}
		});
	}

	public final void setupViews(@NonNull View view) {
		// The text field is set up before the list, so that setInitialViewToFocus in onViewCreated
		// receives a view that already exists.
		setupTranslatedText(view);
		setupList(view);
	}
}
