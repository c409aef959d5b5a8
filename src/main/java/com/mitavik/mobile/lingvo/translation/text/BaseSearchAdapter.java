/*
 * The common base for the list sources that AggregatedWordAdapter switches between. Subclasses
 * supply the items, a search that refreshes them and a translate action. The base renders each
 * item as a TranslationView row sized by the current list text setting, and reads the current text
 * and direction from the engine.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;

/**
 * Base class for finders
 */

public abstract class BaseSearchAdapter extends BaseAdapter {

	public LayoutInflater layoutInflater;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; new ones are inflated with layoutInflater, which stays null
		// until attachToView has been called.
		TranslationView view = (TranslationView) convertView;
		if (view == null) {
			view = (TranslationView) layoutInflater.inflate(R.layout.list_item_translation, parent, false);
		}
		view.setData(getItem(position));
		// The size is reapplied on every bind, so a changed setting also reaches recycled rows.
		view.setSize(ApplicationState.getInstance().getTranslationListTextSize());
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract TranslationListItem getItem(int position);

	/**
	 * Searching for translation data
	 * @param directionChanged Maybe translation direction changed after previous search
	 */
	public abstract void search(boolean directionChanged);

	/**
	 * Перевод переданной записи
	 * @param position Позиция элемента в списке финдера
	 * @return Найден ли объект для перевода
	 */
	public abstract boolean tryToTranslateItem(int position);

	public final void attachToView(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public final String getTranslatedText() {
		return Engine.getInstance().getTranslatedText();
	}

	public final TranslationDirection getTranslationDirection() {
		return Engine.getInstance().getCurrentTranslationDirection();
	}
}
