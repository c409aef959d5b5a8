/*
 * Holds one push's parsed parameter map and channel. At construction it picks the single
 * actionable key that drives skipping and navigation.
 */
package com.mitavik.mobile.lingvo.communication.pushes;

import java.util.Map;

public final class PushParameters {

    public final OneSignalChannel channel;
    public final Map<PushParameter, String> parameters;
    public final PushParameter singleKey;

    public PushParameters(Map<PushParameter, String> parameters, OneSignalChannel channel) {
        this.parameters = parameters;
        this.channel = channel;

        // Single key is set only when exactly one actionable parameter is present.
        PushParameter singleKey = null;
        for (PushParameter key : parameters.keySet()) {
            if(key.action == null) {
                continue;
            }
            // A second actionable key makes the push ambiguous, so the result resets to null and
            // the loop stops. For example, {package, hide} gives PACKAGE, while {package,
            // serialNumber} gives null.
            if (singleKey != null) {
                singleKey = null;
                break;
            }
            singleKey = key;
        }
        this.singleKey = singleKey;
    }

    public String getSingleValue() {
        // Yields null when there is no single key, provided the map holds no null key.
        return parameters.get(singleKey);
    }
}
