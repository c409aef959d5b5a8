/*
 * A list source of engine suggestions for the current text and direction; AggregatedWordAdapter
 * installs it after the word list and lemmas come back empty, and translating sends the chosen
 * string to the engine.
 */
package com.mitavik.mobile.lingvo.translation.text;

import com.mitavik.mobile.lingvo.engine.Engine;

import java.util.Collections;
import java.util.List;

/**
 * Список предложений по входу
 */

public final class SuggestionAdapter extends BaseSearchAdapter {
	
	public List<String> suggestionResults = Collections.emptyList();

	@Override
	public int getCount() {
		return suggestionResults.size();
	}

	@Override
	public TranslationListItem getItem(int position) {
		String heading = suggestionResults.get(position);
		return new TranslationListItem(heading, Engine.getInstance().getBriefTranslation(heading));
	}

	@Override
	public void search(boolean directionChanged) {
		// Both inputs are read from the engine at call time; directionChanged is not used.
		suggestionResults = Engine.getInstance().findSuggestions(getTranslatedText(), getTranslationDirection());
		notifyDataSetChanged();
	}

	/**
	 * Перевод слова
	 *
	 * @return Найден ли объект для перевода
	 */
	@Override
	public boolean tryToTranslateItem(int position) {
		return Engine.getInstance().translateSuggestion(suggestionResults.get(position));
	}
}
