/*
 * Fetches the catalogue and licensing data from the server and turns the JSON answers into model
 * objects. Every GET goes through get, which builds the address from createRootUriBuilder and
 * parses the whole body as one JSON object. loadProducts, loadPurchasedProduct and loadContentList
 * share parsePackage and parseDictionaries, so packages and dictionaries are read the same way
 * everywhere. The two POST calls build their HttpRequest by hand: loadSerialNumber turns any IO or
 * JSON failure into a LicenseException, and activateSerialNumber needs an initialized Engine,
 * since the engine both writes the request body and checks the answer.
 */
package com.mitavik.mobile.lingvo.shop.model;

import android.net.Uri;

import com.mitavik.mobile.android.lingvo.engine.ILicenseManager;
import com.mitavik.mobile.android.lingvo.engine.ISerialNumber;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.LicenseException;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.MorphologySupport;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.tools.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Client of the catalogue server. The roots are the system properties "lingvo.server.root"
 * (default http://127.0.0.1:8765) and "lingvo.ars.root" (default {server root}/ars). Protocol:
 * <pre>
 * GET  {root}/                         200 when reachable (also {ars}/)
 * GET  {root}/products/timestamp       {"timestamp": long}
 * GET  {root}/products                 {"timestamp": long, "packages": [PACKAGE], "morphologies": ["1033"],
 *                                       "sounds": [{"id", "fileSize"}], "subscriptionSets": [{"id", "name",
 *                                       "descriptions": {"en": text}, "subscriptions": [{"id", "period": "P1M"}]}]}
 * GET  {root}/products/purchased?id=ID[&version=N]   PACKAGE (that version of a bought package)
 * GET  {root}/content                  {"dictionaries": [DICTIONARY]}, every dictionary the server has
 * GET  {root}/description?id=ID&version=N            {"description": text}
 * POST {root}/purchases/verify         {"purchase": Play purchase json, "signature"} -> {"serialNumber"}
 * POST {ars}/activate                  body: the engine's activation request; answer: its activation response
 * GET  {root}/files/{dictionaries|morphologies|sounds}/{id}.zip             archives (see ServerUriUtils)
 * PACKAGE    = {"id", "name", "price", "originalPrice", "entryCount", "promotion": "NONE|HIT|NEW|SALE|FREE",
 *               "currentVersion", "version", "versions": [{"version", "expiredDate": "yyyy-MM-ddTHH:mm:ssZ"}],
 *               "dictionaries": [DICTIONARY]}
 * DICTIONARY = {"id", "name" (engine name), "source", "target" (language ids), "fileSize"}
 * </pre>
 */
public final class LingvoServerClient {

    /**
     * Used only when the system property is not set.
     */
    private static final String DEFAULT_ROOT = "http://127.0.0.1:8765";
    /**
     * Created lazily by getInstance; the class keeps no other state.
     */
    private static LingvoServerClient instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized LingvoServerClient getInstance() {
        if (instance == null) {
            instance = new LingvoServerClient();
        }
        return instance;
    }

    /**
     * The property is read on every call, and each caller gets a fresh builder, so the paths one
     * caller appends never reach another.
     */
    public static Uri.Builder createRootUriBuilder() {
        return Uri.parse(System.getProperty("lingvo.server.root", DEFAULT_ROOT)).buildUpon();
    }

    public static Uri.Builder createArsUriBuilder() {
        // When lingvo.ars.root is unset, the ars root is derived from the server root at call
        // time, so setting only lingvo.server.root moves both roots.
        return Uri.parse(System.getProperty("lingvo.ars.root", System.getProperty("lingvo.server.root", DEFAULT_ROOT) + "/ars")).buildUpon();
    }

    public long loadProductsTimestamp() throws IOException, JSONException {
        // getLong throws JSONException if the field is missing or not numeric.
        return get(createRootUriBuilder().appendPath("products").appendPath("timestamp")).getLong("timestamp");
    }

    public Products loadProducts() throws IOException, JSONException {
        JSONObject json = get(createRootUriBuilder().appendPath("products"));
        Products products = new Products();
        // Setting areLoaded here is what tells a server result apart from Products.EMPTY_INSTANCE.
        products.areLoaded = true;
        products.timestamp = json.getLong("timestamp");
        // "packages" is required and fails the whole load if it is missing, while the later arrays
        // are optional.
        JSONArray packages = json.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            Package pack = parsePackage(packages.getJSONObject(i));
            // A repeated package id replaces the earlier package in the map.
            products.packages.put(pack.id, pack);
            // Chosen by promotion only, so a SALE package whose originalPrice is not above its
            // price is still listed here.
            if (pack.promotion == Promotion.SALE) {
                products.salePackages.add(pack);
            }
            // Dictionaries from all packages go into one map, so a dictionary shared by two
            // packages is kept once, and the last one read wins.
            for (Dictionary dictionary : pack.dictionaries) {
                products.dictionaries.put(dictionary.id, dictionary);
                Language language = dictionary.translationDirection.sourceLanguage;
                // A morphology is implied by each dictionary whose source language supports
                // morphology; its id is the decimal language id, so language id 7 gives "7".
                if (language.morphologySupport != MorphologySupport.NO) {
                    products.morphologies.put(Integer.toString(language.id), new Morphology(Integer.toString(language.id)));
                }
            }
        }
        JSONArray morphologies = json.optJSONArray("morphologies");
        for (int i = 0; morphologies != null && i < morphologies.length(); i++) {
            // The server's explicit list adds morphologies, and an id already derived above is
            // simply replaced by an equal entry.
            products.morphologies.put(morphologies.getString(i), new Morphology(morphologies.getString(i)));
        }
        JSONArray sounds = json.optJSONArray("sounds");
        for (int i = 0; sounds != null && i < sounds.length(); i++) {
            JSONObject sound = sounds.getJSONObject(i);
            // A missing fileSize gives 0.
            products.sounds.put(sound.getString("id"), new Sound(sound.getString("id"), sound.optLong("fileSize")));
        }
        JSONArray sets = json.optJSONArray("subscriptionSets");
        for (int i = 0; sets != null && i < sets.length(); i++) {
            JSONObject setJson = sets.getJSONObject(i);
            SubscriptionSet set = new SubscriptionSet(setJson.getString("id"), setJson.getString("name"));
            JSONObject descriptions = setJson.optJSONObject("descriptions");
            // The iterator is null when "descriptions" is absent, so the loop body never runs and
            // the set keeps an empty map.
            for (Iterator<String> codes = descriptions != null ? descriptions.keys() : null; codes != null && codes.hasNext(); ) {
                String code = codes.next();
                set.descriptions.put(code, descriptions.getString(code));
            }
            JSONArray subscriptions = setJson.getJSONArray("subscriptions");
            for (int j = 0; j < subscriptions.length(); j++) {
                JSONObject subscriptionJson = subscriptions.getJSONObject(j);
                Subscription subscription = new Subscription(subscriptionJson.getString("id"),
                        SubscriptionPeriod.valueOf(subscriptionJson.getString("period")));
                // One subscription per period within a set; a second one with the same period
                // replaces the first.
                set.subscriptions.put(subscription.period, subscription);
                // Also indexed by id across all sets, so it can be looked up without knowing its
                // set.
                products.subscriptions.put(subscription.id, subscription);
            }
            products.subscriptionSets.put(set.id, set);
        }
        return products;
    }

    public Package loadPurchasedProduct(String productId, String versionOrNull) throws IOException, JSONException {
        Uri.Builder builder = createRootUriBuilder().appendPath("products").appendPath("purchased").appendQueryParameter("id", productId);
        // Without a version, the server chooses which version of the package to return.
        if (versionOrNull != null) {
            builder.appendQueryParameter("version", versionOrNull);
        }
        return parsePackage(get(builder));
    }

    public Collection<Dictionary> loadContentList() throws IOException, JSONException {
        // The dictionaries are returned as a flat list, not grouped by package.
        return parseDictionaries(get(createRootUriBuilder().appendPath("content")).getJSONArray("dictionaries"));
    }

    public String loadPackageDescription(String packageId, int version) throws IOException, JSONException {
        return get(createRootUriBuilder().appendPath("description").appendQueryParameter("id", packageId)
                .appendQueryParameter("version", Integer.toString(version))).getString("description");
    }

    /**
     * Has the server check a Play purchase and issue the serial number that licenses it.
     */
    public String loadSerialNumber(String purchaseOriginalJson, String purchaseSignature) throws LicenseException {
        try {
            // Both failure types are reported as LicenseException, with the cause's message
            // appended.
            HttpRequest request = new HttpRequest(HttpRequest.Type.Post, createRootUriBuilder().appendPath("purchases").appendPath("verify").build());
            request.setRequestHeader(HttpRequest.Header.ContentType, "application/json");
            request.setContent(new JSONObject().put("purchase", purchaseOriginalJson).put("signature", purchaseSignature).toString());
            return new JSONObject(request.perform().getResultAsString()).getString("serialNumber");
        } catch (IOException | JSONException e) {
            throw new LicenseException("Purchase is not verified: " + e.getMessage());
        }
    }

    /**
     * Sends the engine's activation request for the serial number and lets the engine's licence
     * manager take the answer; a refusal throws.
     */
    public void activateSerialNumber(String serialNumber) throws IOException, ILicenseManager.LicenseErrorException {
        // Checked first because the engine both parses the serial number and writes the request
        // body below.
        if (!Engine.getInstance().isInitialized()) {
            throw new ILicenseManager.LicenseErrorException("Engine is not loaded");
        }
        ISerialNumber serial = Engine.getInstance().parseSerialNumber(serialNumber);
        HttpRequest request = new HttpRequest(HttpRequest.Type.Post, createArsUriBuilder().appendPath("activate").build());
        request.setRequestHeader(HttpRequest.Header.ContentType, "text/xml; charset=utf-8");
        request.setContent(Engine.getInstance().createActivationRequestContent(serial));
        // The raw response text goes straight to the engine; this class does not read it.
        Engine.getInstance().checkSerialNumberActivation(serial, request.perform().getResultAsString());
    }

    /**
     * An answer that is not a single JSON object, such as an array, throws JSONException.
     */
    private static JSONObject get(Uri.Builder uri) throws IOException, JSONException {
        return new JSONObject(HttpRequest.performGet(uri.build()));
    }

    /**
     * Only id, name, price and dictionaries are required. Without originalPrice the price is used,
     * so the package is not on sale. An unknown or missing promotion gives NONE, and a missing
     * currentVersion gives 1.
     */
    private static Package parsePackage(JSONObject json) throws JSONException {
        Collection<Version> versions = new ArrayList<>();
        JSONArray versionsJson = json.optJSONArray("versions");
        for (int i = 0; versionsJson != null && i < versionsJson.length(); i++) {
            // Each version entry needs both a version number and an expiredDate.
            versions.add(new Version(versionsJson.getJSONObject(i).getInt("version"), versionsJson.getJSONObject(i).getString("expiredDate")));
        }
        Package pack = new Package(json.getString("id"), json.getString("name"), json.getDouble("price"),
                json.optDouble("originalPrice", json.getDouble("price")), json.optInt("entryCount"),
                Promotion.getByName(json.optString("promotion"), Promotion.NONE),
                parseDictionaries(json.getJSONArray("dictionaries")), json.optInt("currentVersion", 1), versions);
        // Overrides the constructor's default: {"currentVersion": 3} without "version" gives
        // clientsVersion 3.
        pack.clientsVersion = json.optInt("version", pack.currentVersion);
        return pack;
    }

    private static Collection<Dictionary> parseDictionaries(JSONArray array) throws JSONException {
        Collection<Dictionary> dictionaries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // Source and target are numeric language ids resolved through Language.getById; a
            // missing fileSize gives 0.
            dictionaries.add(new Dictionary(json.getString("id"), json.getString("name"), new TranslationDirection(
                    Language.getById(json.getInt("source")), Language.getById(json.getInt("target"))), json.optLong("fileSize")));
        }
        return dictionaries;
    }
}
