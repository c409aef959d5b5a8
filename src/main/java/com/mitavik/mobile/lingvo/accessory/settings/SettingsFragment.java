/*
 * Builds the preference screen from an XML resource, then edits it for the current device and
 * data. Storage and selected-text choices are removed when they cannot apply, the external
 * translation direction list is filled from the active directions, and the stress option labels
 * get coloured and underlined letters. onCreate runs these steps after the resource is loaded,
 * because each step looks up preferences by key. While the direction list is built, the language
 * helpers share two count maps and one map of seen languages.
 */
package com.mitavik.mobile.lingvo.accessory.settings;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import androidx.collection.ArrayMap;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.installation.InstallableEntities;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class SettingsFragment extends PreferenceFragment {

	// OVERRIDDEN
	// ==========
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_appearance);
		manageStoragePreference();
		PreferenceCategory translationCategory = (PreferenceCategory) findPreference(getString(R.string.key_translation));
		manageSelectedTextTranslationPreference(translationCategory);
		manageLanguagePairPreference(translationCategory);
		populateStressOptions();
	}
	
	/**
	 * Counts the languages whose pair count is above one; this is how many grouped "…" entries
	 * that map adds to the list.
	 */
	public final int countLanguageUsage(Map<Integer, Integer> languageCountMap) {
		int result = 0;
		for (Integer languageCount : languageCountMap.values()) {
			if (languageCount > 1) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Adds one to the language's count and records the language the first time its id is seen.
	 * This way usedLanguages holds each id once across both the source and the target calls.
	 */
	public final void handleNextLanguage(Language language, Map<Integer, Integer> languageCountMap, Map<Integer, Language> usedLanguages) {
		Integer languageCount = languageCountMap.get(language.id);
		languageCount = languageCount == null ? 0 : languageCount;
		languageCountMap.put(language.id, languageCount + 1);
		if (usedLanguages.containsKey(language.id)) {
			return;
		}
		usedLanguages.put(language.id, language);
	}
	
	/**
	 * A language absent from the map counts as false, for example one that appears only as a
	 * target when the source map is checked.
	 */
	public final boolean languageIsUsedInAFewPairs(int languageID, Map<Integer, Integer> languageCountMap) {
		Integer languageCount = languageCountMap.get(languageID);
		if (languageCount == null) {
			return false;
		}
		return languageCount > 1;
	}
	
	public final void manageLanguagePairPreference(PreferenceCategory translationCategory) {
		List<TranslationDirection> directions = Engine.getInstance().getActiveTranslationDirections();
		ListPreference externalTranslationDirectionPreference = (ListPreference) findPreference(getString(R.string.preferenceKeyExternalTranslationDirection));
		// With zero or one active direction, the choice is removed from the category instead of
		// being shown.
		if (directions.size() > 1) {
			populateTranslationDirections(externalTranslationDirectionPreference, directions);
		} else {
			translationCategory.removePreference(externalTranslationDirectionPreference);
		}
	}
	
	public final void manageSelectedTextTranslationPreference(PreferenceCategory translationCategory) {
		// Below API 23 the selected-text option is removed from the screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			CheckBoxPreference selectedTextTranslationPreference = (CheckBoxPreference) findPreference(getString(R.string.preferenceKeyToTranslateSelectedText));
			translationCategory.removePreference(selectedTextTranslationPreference);
		}
	}
	
	public final void manageStoragePreference() {
		PreferenceCategory generalCategory = (PreferenceCategory) findPreference(getString(R.string.key_general));
		ListPreference storagePreference = (ListPreference) findPreference(getString(R.string.key_new_storage));
		List<File> folders = LingvoFileUtils.getFolders(null);
		// Selection is refused when there is at most one folder and the stored choice is already
		// internal storage. The option is also hidden below KitKat and while an installation is
		// running.
		boolean selectionIsForbidden = folders.size() < 2 && storagePreference.getValue().equals(ApplicationState.getInstance().getInternalStorage());
		boolean toHideStorageSelection = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				|| selectionIsForbidden
				|| InstallableEntities.getInstance().installationIsInProcess();
		if (toHideStorageSelection) {
			generalCategory.removePreference(storagePreference);
		} else {
			populateStorageOptions(storagePreference, folders);
		}
	}
	
	public final void populateStorageOptions(ListPreference storagePreference, List<File> folders) {
		// Index 0 always holds internal storage, so the first folder in the list is never read;
		// the other indexes follow the folder list.
		final String[] values = new String[folders.size()];
		final String[] labels = new String[folders.size()];
		values[0] = ApplicationState.getInstance().getInternalStorage();
		labels[0] = getString(R.string.preferenceLabelInternalStorage);
		// Paths are appended to the labels only when there are more than two folders, where two
		// entries could otherwise share a label.
		final boolean showPaths = folders.size() > 2;
		for (int index = 1; index < folders.size(); index++) {
			File dataDir = folders.get(index);
			// The stored value is the folder four levels up; for a/b/c/d/e it is a.
			File externalStorageDir = dataDir.getParentFile().getParentFile().getParentFile().getParentFile();
			String storagePath = externalStorageDir.getPath();
			values[index] = storagePath;
			// Environment.isExternalStorageRemovable(File) exists from API 21, so on earlier
			// versions every entry after the first is labelled external storage.
			boolean androidIsLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			if (androidIsLollipop) {
				boolean volumeIsRemovable = Environment.isExternalStorageRemovable(dataDir);
				if (volumeIsRemovable) {
					labels[index] = getString(R.string.preferenceLabelMemoryCard);
				} else {
					labels[index] = getString(R.string.preferenceLabelExternalStorage);
				}
			} else {
				labels[index] = getString(R.string.preferenceLabelExternalStorage);
			}
			if (showPaths) {
				labels[index] += " (" + values[index] + ")";
			}
		}
		storagePreference.setEntryValues(values);
		storagePreference.setEntries(labels);
	}
	
	public final void populateTranslationDirections(ListPreference externalTranslationDirectionPreference, List<TranslationDirection> directions) {
		// Sorts the given list in place by pair name, so the direct entries below appear in that
		// order.
		Collections.sort(directions, new Comparator<TranslationDirection>() {
			@Override
			public int compare(TranslationDirection translationDirection1, TranslationDirection translationDirection2) {
				return translationDirection1.languagePair.Name().compareTo(translationDirection2.languagePair.Name());
			}
		});
		Map<Integer, Language> usedLanguageMap = new ArrayMap<Integer, Language>();
		Map<Integer, Integer> learningSourceLanguageMap = new ArrayMap<Integer, Integer>();
		Map<Integer, Integer> learningTargetLanguageMap = new ArrayMap<Integer, Integer>();
		// Source and target counts are kept apart, but both calls feed the same usedLanguageMap.
		for (int index = 0; index < directions.size(); index++) {
			TranslationDirection translationDirection = directions.get(index);
			handleNextLanguage(translationDirection.sourceLanguage, learningSourceLanguageMap, usedLanguageMap);
			handleNextLanguage(translationDirection.targetLanguage, learningTargetLanguageMap, usedLanguageMap);
		}
		List<Language> usedLanguages = new ArrayList<Language>(usedLanguageMap.values());
		Collections.sort(usedLanguages, new Comparator<Language>() {
			@Override
			public int compare(Language language1, Language language2) {
				return language1.name.compareTo(language2.name);
			}
		});
		// Worked case: EN→RU, EN→DE and DE→RU give source counts EN 2, DE 1 and target counts RU
		// 2, DE 1. That makes 1 + 1 + 1 + 3 = 6 entries: Any, "English → …", "… → Russian", then
		// the three pairs. The size matches what the loops fill, because each counted language is
		// in usedLanguages exactly once.
		int numberOfEntries =
				1 + countLanguageUsage(learningSourceLanguageMap)
				+ countLanguageUsage(learningTargetLanguageMap)
				+ directions.size();
		String[] entries = new String[numberOfEntries];
		String[] entryValues = new String[numberOfEntries];
		entries[0] = getString(R.string.preferenceLabelAnyTranslationDirection);
		entryValues[0] = TranslationDirection.ANY.toString();
		// Each value added below is compared with this stored choice to learn whether it is still
		// offered.
		String externalTranslationDirectionId = ApplicationState.getInstance().getExternalTranslationDirection();
		boolean externalTranslationDirectionIsFound = false;
		int entryIndex = 1;
		for (int languageIndex = 0; languageIndex < usedLanguages.size(); languageIndex++) {
			Language language = usedLanguages.get(languageIndex);
			boolean languageIsUsedInAFewPairs = languageIsUsedInAFewPairs(language.id, learningSourceLanguageMap);
			if (languageIsUsedInAFewPairs) {
				entries[entryIndex] = language.name + " " + "→" + " " + "…";
				// The value keeps the source id and puts 0 where the label shows "…".
				entryValues[entryIndex] = language.id + " " + 0;
				externalTranslationDirectionIsFound = externalTranslationDirectionIsFound || entryValues[entryIndex].equals(externalTranslationDirectionId);
				entryIndex++;
			}
		}
		for (int languageIndex = 0; languageIndex < usedLanguages.size(); languageIndex++) {
			Language language = usedLanguages.get(languageIndex);
			boolean languageIsUsedInAFewPairs = languageIsUsedInAFewPairs(language.id, learningTargetLanguageMap);
			if (languageIsUsedInAFewPairs) {
				entries[entryIndex] = "…" + " " + "→" + " " + language.name;
				// Mirror of the source entries: 0 comes first and the target id second.
				entryValues[entryIndex] = "0" + " " + language.id;
				externalTranslationDirectionIsFound = externalTranslationDirectionIsFound || entryValues[entryIndex].equals(externalTranslationDirectionId);
				entryIndex++;
			}
		}
		for (int index = 0; index < directions.size(); index++) {
			TranslationDirection translationDirection = directions.get(index);
			entries[entryIndex] = translationDirection.sourceLanguage.name + " " + "→" + " " + translationDirection.targetLanguage.name;
			// Direct pairs use "sourceId targetId" as the value.
			entryValues[entryIndex] = translationDirection.sourceLanguage.id + " " + translationDirection.targetLanguage.id;
			externalTranslationDirectionIsFound = externalTranslationDirectionIsFound || entryValues[entryIndex].equals(externalTranslationDirectionId);
			entryIndex++;
		}
		externalTranslationDirectionPreference.setEntries(entries);
		externalTranslationDirectionPreference.setEntryValues(entryValues);
		// If the stored choice matches no entry, both ApplicationState and the preference fall
		// back to ANY.
		if (!externalTranslationDirectionIsFound) {
			ApplicationState.getInstance().resetExternalTranslationDirection();
			externalTranslationDirectionPreference.setValue(TranslationDirection.ANY.toString());
		}
	}
	
	/**
	 * The span covers only the single character at index.
	 */
	public final void applyFormattingToCharacter(SpannableString spannableString, Object formattingObject, int index) {
		spannableString.setSpan(formattingObject, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * In the entry texts, '*' marks the next character for the stress colour and '_' marks it for
	 * underline. The markers are stripped, and each span is placed on the character that followed
	 * its marker.
	 */
	public final void populateStressOptions() {
		ListPreference stressPreference= (ListPreference) findPreference(getString(R.string.key_stress));
		CharSequence[] entries = stressPreference.getEntries();
		for (int entryIndex = 0; entryIndex < entries.length; entryIndex++) {
			String translationEntryWithFormatting = entries[entryIndex].toString();
			String boldFormattingSymbol = String.valueOf('*');
			String italicFormattingSymbol = String.valueOf('_');
			String translationEntry = translationEntryWithFormatting.replace(boldFormattingSymbol, "").replace(italicFormattingSymbol, "");
			SpannableString formattedTranslationEntry = new SpannableString(translationEntry);
			int formattingCharactersRemoved = 0;
			for (int characterIndex = 0; characterIndex < translationEntryWithFormatting.length(); characterIndex++) {
				char character = translationEntryWithFormatting.charAt(characterIndex);
				switch (character) {
					case '*':
						formattingCharactersRemoved++;
						// Maps the marker position to the next character's index in the stripped
						// text. In "ma*ma" the '*' is at 2 with one marker removed, so 2 - 1 + 1 =
						// 2, the second "m" of "mama". In "*a_b" the '_' at 2 with two removed
						// gives 1, the "b".
						int newCharacterIndex = characterIndex - formattingCharactersRemoved + 1;
						applyFormattingToCharacter(formattedTranslationEntry, new ForegroundColorSpan(getResources().getColor(R.color.stress)), newCharacterIndex);
						break;
					case '_':
						formattingCharactersRemoved++;
						newCharacterIndex = characterIndex - formattingCharactersRemoved + 1;
						applyFormattingToCharacter(formattedTranslationEntry, new UnderlineSpan(), newCharacterIndex);
						break;
				}
			}
			// The array returned by getEntries is overwritten and then set back, so the list shows
			// the styled text.
			entries[entryIndex] = formattedTranslationEntry;
		}
		stressPreference.setEntries(entries);
	}
}
