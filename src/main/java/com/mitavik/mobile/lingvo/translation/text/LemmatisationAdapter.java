/*
 * A list source of card entries returned by the engine's findLemmas. Each row shows the entry
 * heading with its brief translation, and translating passes the whole entry to the engine.
 */
package com.mitavik.mobile.lingvo.translation.text;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.lingvo.engine.Engine;

import java.util.Collections;
import java.util.List;

/**
 * Адаптер лемматизации (найденные словарные статьи)
 */

public final class LemmatisationAdapter extends BaseSearchAdapter {

	public List<CCardEntry> lemmatisationResults = Collections.emptyList();

	@Override
	public int getCount() {
		return lemmatisationResults.size();
	}

	@Override
	public TranslationListItem getItem(int position) {
		String heading = lemmatisationResults.get(position).Heading;
		return new TranslationListItem(heading, Engine.getInstance().getBriefTranslation(heading));
	}

	@Override
	public void search(boolean directionChanged) {
		// The engine call takes no input from here, and the directionChanged flag is not used.
		lemmatisationResults = Engine.getInstance().findLemmas();
		notifyDataSetChanged();
	}

	/**
	 * Перевод леммы
	 *
	 * @return Найден ли объект для перевода
	 */
	@Override
	public boolean tryToTranslateItem(int position) {
		return Engine.getInstance().translateText(lemmatisationResults.get(position));
	}
}
