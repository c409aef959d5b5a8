/*
 * Describes a recognition language by a numeric id and an optional dictionary file name; it
 * reports a dictionary only when that name is set, and never reports keywords or a language group.
 */
package com.mitavik.mobile.ocr4;

public class UserRecognitionLanguage implements IRecognitionLanguage
{
	public final String dictionaryName;
	public final int id;

	public UserRecognitionLanguage(int id, final String dictionaryName)
	{
		this.id = id;
		this.dictionaryName = dictionaryName;
	}

	@Override
	public int getLanguageId()
	{
		return id;
	}

	@Override
	public String getFileName()
	{
		return dictionaryName;
	}

	@Override
	public boolean hasDictionary()
	{
		return dictionaryName != null;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (o instanceof UserRecognitionLanguage) {
			UserRecognitionLanguage ul = (UserRecognitionLanguage) o;
			result = ul.id == id;
			// Two languages with equal ids and no dictionary names are equal; if just one side has
			// a name, the next check yields false.
			if ((dictionaryName == null) && (ul.dictionaryName == null))
				return result;
			result = result && dictionaryName != null && dictionaryName.equals(ul.dictionaryName);
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Hashing only the id stays consistent with equals, since equal objects always share an
		// id.
		return id;
	}

	@Override
	public boolean hasKeywords()
	{
		return false;
	}

	@Override
	public boolean isLanguagesGroup()
	{
		return false;
	}
}
