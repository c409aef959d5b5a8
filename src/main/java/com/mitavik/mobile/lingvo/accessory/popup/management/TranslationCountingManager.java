/*
 * Counts translations per unordered language pair, keeping each pair in its own Storage named
 * after the pair key and all seen pair keys in a shared storage. A pair's count restarts six
 * months after its first counted action. calculateMostUsableDirections ranks the pairs by count
 * and returns up to four that have at least 25 actions. The constructor computes this ranking once
 * and saves it under a separate key.
 */
package com.mitavik.mobile.lingvo.accessory.popup.management;

import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Storage;
import com.mitavik.mobile.lingvo.application.LingvoApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TranslationCountingManager {

	public static TranslationCountingManager instance;
	public Storage storageForUserTag;

	public TranslationCountingManager() {
		storageForUserTag = new Storage(LingvoApplication.getContext(), "com.mitavik.mobile.lingvo.translation.count.STORAGE_MOST_POPULAR_LANGUAGES");
		// Runs after storageForUserTag is assigned, since the calculation reads the set of pair
		// keys from it.
		ArrayList<String> listOfDirections = calculateMostUsableDirections();
		//Updating list of our Directions
		Set<String> newSetOfAllDirections = new HashSet<>(listOfDirections);
		// Saving the list as a HashSet drops its ranking order.
		storageForUserTag.put("com.mitavik.mobile.lingvo.translation.count.KEY_LIST_OF_DIRECTIONS", newSetOfAllDirections);
	}

	public synchronized static TranslationCountingManager getInstance() {
		if (instance == null) {
			instance = new TranslationCountingManager();
		}

		return instance;
	}

	public void updateStorage(String srcLang, String dstLang) {

		String directionFrom;
		String directionTo;

		// Orders the two codes case-insensitively so both directions share one key: srcLang "en"
		// and dstLang "de" compare above zero, giving key "deen", the same key as "de" to "en".
		if (srcLang.compareToIgnoreCase(dstLang) <= 0) {
			directionFrom = srcLang;
			directionTo = dstLang;
		} else {
			directionFrom = dstLang;
			directionTo = srcLang;
		}
		String directionKey = directionFrom + directionTo;
        //Updating list of our Directions
		Set<String> setOfAllDirections = storageForUserTag.get("com.mitavik.mobile.lingvo.translation.count.KEY_SET_OF_PAIR_LANGUAGES",
				new HashSet<>(Collections.singletonList("noDataAvailable")));
		// Adds to a copy of the set that was read; when nothing is stored yet, the placeholder
		// "noDataAvailable" is copied too and saved alongside the first real key, which is why the
		// ranking skips it.
		Set<String> newSetOfAllDirections = new HashSet<>(setOfAllDirections);
		newSetOfAllDirections.add(directionKey);
		storageForUserTag.put("com.mitavik.mobile.lingvo.translation.count.KEY_SET_OF_PAIR_LANGUAGES", newSetOfAllDirections);

		Storage directionStorage = new Storage(LingvoApplication.getContext(), "translation.count." + directionKey);

		long timeOfLastRefresh = System.currentTimeMillis();

		int numberOfActions = directionStorage.get(
				"com.mitavik.mobile.lingvo.translation.count.KEY_NUMBER_OF_ACTIONS", 0);

		long timeOfFirstAction = directionStorage.get(
				"com.mitavik.mobile.lingvo.translation.count.KEY_FIRST_TIME_OCCURS", timeOfLastRefresh);

		// This is 180 days in milliseconds, 15,552,000,000; the long literal keeps the product
		// from overflowing int.
		long periodOfFrequentActions = 1000L*60*60*24*30*6;

		// The increment comes before the window check, so an action after the window resets the
		// count to 0 without being counted itself. Example: first action on day 0 and the next on
		// day 181; day 0 plus 180 days is before day 181, so the count becomes 0 and day 181
		// becomes the new start. On a pair's first call the start defaults to now and the count
		// becomes 1.
		numberOfActions++;
		// Counting restarts once the period since the first action has passed
		if (timeOfFirstAction + periodOfFrequentActions < timeOfLastRefresh) {
			timeOfFirstAction = timeOfLastRefresh;
			numberOfActions = 0;
		}
		directionStorage.put("com.mitavik.mobile.lingvo.translation.count.KEY_NUMBER_OF_ACTIONS", numberOfActions);
		directionStorage.put("com.mitavik.mobile.lingvo.translation.count.KEY_TIME_LAST_REFRESH", timeOfLastRefresh);
		directionStorage.put("com.mitavik.mobile.lingvo.translation.count.KEY_FIRST_TIME_OCCURS", timeOfFirstAction);
	}

	public final ArrayList<String> calculateMostUsableDirections() {

        int nOfPopularDirection = 4;
        int commonNumberOfActions = 25;

		Map<String,Integer> mapOfCountOfDirections = new HashMap<>();
        Set<String> setOfOurDirections = storageForUserTag.get("com.mitavik.mobile.lingvo.translation.count.KEY_SET_OF_PAIR_LANGUAGES",
				new HashSet<>(Collections.singletonList("noDataAvailable")));

		for (String direction : setOfOurDirections) {

			Storage storageForDirection = new Storage(LingvoApplication.getContext(),
					"translation.count." + direction);


            int result = storageForDirection.get("com.mitavik.mobile.lingvo.translation.count.KEY_NUMBER_OF_ACTIONS", 0);
            mapOfCountOfDirections.put(direction, result);

        }

        List<Map.Entry<String, Integer>> listOfCountOfDirections = new LinkedList<>(mapOfCountOfDirections.entrySet());
        // Sorts by count, highest first; Collections.sort is stable, so equal counts keep the
        // HashMap's unspecified iteration order.
        Collections.sort(listOfCountOfDirections, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        ArrayList<String> listOfMostPopularDirections = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Integer> entry : listOfCountOfDirections)
        {
            if (!entry.getKey().equals("noDataAvailable"))
            {
                // Example: counts deen 40, enfr 30, enru 25 and dees 10 give [deen, enfr, enru]; a
                // fifth pair with 25 or more would be cut off by the limit of four.
                if (entry.getValue() >= commonNumberOfActions){

                    listOfMostPopularDirections.add(entry.getKey());
                    i++;
                    if (i>=nOfPopularDirection){
                        break;
                    }
                }
            }
        }
        return listOfMostPopularDirections;
    }

}
