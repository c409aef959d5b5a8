/*
 * Immutable value holding a translation direction, the text and an optional dictionary name.
 * Equality compares all three by value and accepts nulls. It is Parcelable: the direction is
 * written as the string forms of its source and target languages. The creator rebuilds the
 * languages with Language.valueOf and wraps them in a new TranslationDirection, so write and read
 * order must match.
 */
package com.mitavik.mobile.lingvo.translation;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;

public final class TranslationRequest implements Parcelable {

    //--- Fields

    public final TranslationDirection direction;
    public final String text;
    public final String dictionaryName;


    //--- Constructors

    public TranslationRequest(TranslationDirection direction, String text) {
        // Leaves dictionaryName null.
        this(direction, text, null);
    }

    public TranslationRequest(TranslationDirection direction, String text, String dictionaryName) {
        this.direction = direction;
        this.text = text;
        this.dictionaryName = dictionaryName;
    }


    //--- Object

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (object == null) return false;
        if (!(object instanceof TranslationRequest)) return false;
        TranslationRequest other = (TranslationRequest) object;
        // All fields are compared by value and may be null.
        return TranslationDirection.equals(direction, other.direction) &&
                stringsAreEqual(text, other.text) &&
                stringsAreEqual(dictionaryName, other.dictionaryName);
    }

    @Override
    public String toString() {
        // Dereferences direction, so it must be non-null here. A null text or dictionaryName
        // prints as "null".
        return String.format("%s, %s, %s", direction.languagePair.ShortName(), text, dictionaryName);
    }


    //--- Parcelable

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads these four strings back in exactly this order; reordering either
        // side mixes up the fields.
        out.writeString(direction.sourceLanguage.toString());
        out.writeString(direction.targetLanguage.toString());
        out.writeString(text);
        out.writeString(dictionaryName);
    }

    public static final Parcelable.Creator<TranslationRequest> CREATOR =
            new Parcelable.Creator<TranslationRequest>() {
                public TranslationRequest createFromParcel(Parcel in) {
                    // Each language is rebuilt from the string written by writeToParcel, so that
                    // string form must be one valueOf accepts.
                    Language sourceLanguage = Language.valueOf(in.readString());
                    Language targetLanguage = Language.valueOf(in.readString());
                    String text = in.readString();
                    String dictionaryName = in.readString();
                    return new TranslationRequest(
                            new TranslationDirection(sourceLanguage, targetLanguage),
                            text,
                            dictionaryName);
                }

                public TranslationRequest[] newArray(int size) {
                    return new TranslationRequest[size];
                }
            };

    @Override
    public int describeContents() {
        // Only strings are written, with no file descriptors, so the contents flag is 0.
        return 0;
    }


    //--- Utilities

    public final boolean stringsAreEqual(String str1, String str2) {
        // Two nulls are equal; a null and a non-null string are not.
        return (str1 == null) ? (str2 == null) : str1.equals(str2);
    }
}
