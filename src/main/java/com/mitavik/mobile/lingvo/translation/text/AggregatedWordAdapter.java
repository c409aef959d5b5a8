/*
 * A single list adapter that shows whichever search source fits the input. It uses history when
 * the text is empty; otherwise it tries the word list, then lemmas, and after a 600 ms pause
 * switches to suggestions. update runs each candidate's search and keeps the first non-empty one.
 * The chosen source serves the items, while this class adds stable ids built from the item text
 * and the translation direction.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.content.Context;
import android.os.Handler;

import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.tools.data.DelegateAdapter;

/**
 * Адаптер списка слов
 */

public final class AggregatedWordAdapter extends DelegateAdapter<BaseSearchAdapter> {

	public final HistoryAdapter historyAdapter = new HistoryAdapter();
	public final LemmatisationAdapter lemmatisationAdapter = new LemmatisationAdapter();
	public final SimpleWordAdapter wordListAdapter = new SimpleWordAdapter();
	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the adapter must be
	 * built on a thread that has one, normally the UI thread.
	 */
	public final Handler uiHandler = new Handler();

	public final SuggestionAdapter suggestionAdapter = new SuggestionAdapter();
	/**
	 * Posted by update when both word list and lemmas are empty; update removes it first, so only
	 * the latest pending switch can run.
	 */
	public final Runnable loadingSuggestions = new Runnable() {
		@Override
		public void run() {
			setDelegate(suggestionAdapter, false);
		}
	};

	public TranslationDirection translationDirection;

	public AggregatedWordAdapter() {
		// Starts on the history list, so the engine is already queried at construction time.
		update(true, true);
	}

	/**
	 * Example: text hash 5, source id 2 and target id 3 give (5 << 32) | (2 << 16) | 3 =
	 * 21474967555. Only the low 16 bits of each id are kept, equal text in the same direction
	 * gives equal ids, and positions past the end give 0.
	 */
	@Override
	public long getItemId(int position) {
		//noinspection ConstantConditions
		return position < getCount()
			? ((long) getDelegate().getItem(position).translatedText.hashCode() << 32) |	// хэш элемента в старших 32 битах
			((long) (translationDirection.sourceLanguage.id & 0xFFFF) << 16) |	// направление перевода в младших
			(translationDirection.targetLanguage.id & 0xFFFF)
			: 0;
	}

	public void attachToView(Context context) {
		historyAdapter.attachToView(context);
		lemmatisationAdapter.attachToView(context);
		suggestionAdapter.attachToView(context);
		wordListAdapter.attachToView(context);
	}

	public boolean tryToTranslateFirstItem() {
		if (isEmpty()) {
			return false;
		}
		return tryToTranslateItem(0);
	}

	public boolean tryToTranslateItem(int position) {
		BaseSearchAdapter delegate = getDelegate();
		if (delegate == null) {
			return false;
		}
		return delegate.tryToTranslateItem(position);
	}

	public void update(boolean textIsEmpty, boolean directionChanged) {
		uiHandler.removeCallbacks(loadingSuggestions);
		translationDirection = Engine.getInstance().getCurrentTranslationDirection();
		if (textIsEmpty) {
			setDelegate(historyAdapter, directionChanged);
		} else if (!setDelegate(wordListAdapter, directionChanged)){
			if (!setDelegate(lemmatisationAdapter, directionChanged)){
				uiHandler.postDelayed(loadingSuggestions, 600);
			}
		}
	}

	/**
	 * Поиск данных для подстановки. Если данные есть, то они устанавливаются в адаптер.
	 * @param adapter Адаптер, для которого заполняются данные
	 * @param directionChanged Изменилось ли на предыдущей итерации направление
	 * @return Найдены ли данные для подстановки
	 */
	public final boolean setDelegate(BaseSearchAdapter adapter, boolean directionChanged) {
		adapter.search(directionChanged);
		setDelegate(adapter);
		return !isEmpty();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
