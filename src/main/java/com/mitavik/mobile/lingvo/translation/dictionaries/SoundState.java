/*
 * States a dictionary's sound archive can be in, each holding the string resource id of its label.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import com.mitavik.mobile.lingvo.market.R;

public enum SoundState
{
    NO_SOUND(R.string.labelNoSound),
    NOT_INSTALLED(R.string.labelNotInstalledSound),
    INSTALLING(R.string.labelInstallingSound),
    INSTALLED(R.string.labelInstalledSound);

    public final int labelId;

    SoundState(int labelId)
    {
        this.labelId = labelId;
    }
}
