/*
 * A list source of past translations for the current direction. search reloads them from the
 * engine, each row shows the entry heading with its brief translation, and tapping hands the entry
 * back to the engine.
 */
package com.mitavik.mobile.lingvo.translation.text;

import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.lingvo.engine.Engine;

import java.util.Collections;
import java.util.List;

/**
 * Адаптер истории переводов
 */

public final class HistoryAdapter extends BaseSearchAdapter {

	public List<CHistoryEntry> historyEntries = Collections.emptyList();

	@Override
	public int getCount() {
		return historyEntries.size();
	}

	@Override
	public TranslationListItem getItem(int position) {
		CHistoryEntry historyEntry = historyEntries.get(position);
		return new TranslationListItem(
			historyEntry.CardEntry.Heading,
			Engine.getInstance().getBriefTranslation(historyEntry)
		);
	}

	@Override
	public void search(boolean directionChanged) {
		// directionChanged is ignored; history is reloaded for whatever direction is current at
		// call time.
		historyEntries = Engine.getInstance().getTranslationHistory(getTranslationDirection());
		notifyDataSetChanged();
	}


	/**
	 * Перевод записи истории
	 *
	 * @return Найден ли объект для перевода
	 */
	@Override
	public boolean tryToTranslateItem(int position) {
		return Engine.getInstance().translateHistoryEntry(historyEntries.get(position));
	}
}
