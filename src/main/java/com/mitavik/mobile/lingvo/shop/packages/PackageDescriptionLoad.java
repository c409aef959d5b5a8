/*
 * A background task that fetches the description of a package, identified by id and version, from
 * LingvoServerClient. On IOException or JSONException the result is the localized server-error
 * string instead. The completing subclass therefore always receives a String and cannot tell
 * failure from success by type.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.LingvoServerClient;
import com.mitavik.mobile.lingvo.tools.tasks.LongTaskWithResult;

import org.json.JSONException;

import java.io.IOException;

/**
 * Loads a package's description from the server; a failure gives the server error message.
 */
public abstract class PackageDescriptionLoad extends LongTaskWithResult<String> {

    public final String packageId;
    public final int version;

    public PackageDescriptionLoad(String packageId, int version) {
        this.packageId = packageId;
        this.version = version;
    }

    @Override
    public String obtainResult() {
        try {
            return LingvoServerClient.getInstance().loadPackageDescription(packageId, version);
        } catch (IOException | JSONException e) {
            return LingvoApplication.getContext().getString(R.string.messageLingvoServerError);
        }
    }
}
