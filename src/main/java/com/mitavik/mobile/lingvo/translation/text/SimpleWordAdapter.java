/*
 * A list source over the engine's own word list, read item by item by position. The item count is
 * cached and only changes in a UI task or in search.
 */
package com.mitavik.mobile.lingvo.translation.text;

import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

/**
 * Адаптер списка слов для просмотра
 */

public final class SimpleWordAdapter extends BaseSearchAdapter {

	public int cachedListSize = 0;

	@Override
	public int getCount() {
		return cachedListSize;
	}

	@Override
	public TranslationListItem getItem(int position) {
		String entry = Engine.getInstance().getListItem(position);
		TranslationListItem translationListItem = new TranslationListItem(entry, Engine.getInstance().getBriefTranslation(entry));
		final int listSize = Engine.getInstance().getListSize();
		// The engine may report a new size while items are read, so the cache and the notification
		// are updated in a posted UI task. Example: cached 20 and engine now 35, so the task sets
		// 35 and refreshes the list.
		if (cachedListSize != listSize) {
			TaskExecutor.getInstance().executeUiTask(new Runnable() {
				@Override
				public void run() {
					cachedListSize = listSize;
					notifyDataSetChanged();
				}
			});
		}
		return translationListItem;
	}

	@Override
	public void search(boolean directionChanged) {
		// When the size is known to be zero right after a direction change, the direction is
		// flipped so the input is tried the other way.
		if (Engine.getInstance().listSizeIsKnown() && Engine.getInstance().getListSize() == 0 && directionChanged) {
			Engine.getInstance().invertTranslationDirection();
		}
		cachedListSize = Engine.getInstance().getListSize();
		notifyDataSetChanged();
	}

	/**
	 * Переход к записи списка
	 *
	 * @return Всегда true: элемент списка перевода существует по позиции.
	 */
	@Override
	public boolean tryToTranslateItem(int position) {
		Engine.getInstance().translateListItem(position);
		return true;
	}
}
