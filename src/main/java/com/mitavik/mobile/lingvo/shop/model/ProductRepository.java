/*
 * Keeps the app's catalog of dictionaries, morphologies, packages, sounds and subscriptions in one
 * Products object, reads it from a cache file at construction and refreshes it from the server on
 * a long-running task. loadFromServer starts a load guarded by an atomic flag; the load skips the
 * download when the server timestamp matches, otherwise replaces the catalog, merges in packages
 * from in-app purchases, adds a promo package of licensed dictionaries that no catalog entry
 * lists, then queues file-state and sale-state updates. Those updates run on the "Products" task
 * queue while holding the lock on products, and each real change goes through onStateChange, which
 * notifies state observers and schedules a batched recompute and a file save. Load results reach
 * load observers as string resource ids.
 */
package com.mitavik.mobile.lingvo.shop.model;

import androidx.collection.ArraySet;

import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.ResourceType;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.MorphologySupport;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.installation.InstallableResources;
import com.mitavik.mobile.lingvo.shop.model.states.EntityState;
import com.mitavik.mobile.lingvo.shop.model.states.PackageSaleState;
import com.mitavik.mobile.lingvo.shop.model.states.PackageState;
import com.mitavik.mobile.lingvo.shop.model.states.StateObserver;
import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseHelper;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseType;
import com.mitavik.mobile.lingvo.tools.data.Event;
import com.mitavik.mobile.lingvo.tools.data.ThreadSafeObservable;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.tools.network.NetworkUtils;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.tools.tasks.TaskQueue;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public final class ProductRepository {

    /**
     * Created lazily by getInstance; the constructor reads the product file.
     */
    public static ProductRepository instance;

    /**
     * Synchronized so two first calls on different threads do not each construct a repository.
     */
    public static synchronized ProductRepository getInstance() {
        if (instance == null) {
            instance = new ProductRepository();
        }
        return instance;
    }

    /**
     * Replaced on every findDictionaryNamesFromPromocode call, whether or not it was added to the
     * catalog.
     */
    public static Package promoPackage;
    /**
     * Licensed dictionary names that are neither from in-app purchases nor in a free package; null
     * until findDictionaryNamesFromPromocode has run once.
     */
    public static Set<String> dictionaryNamesNotHiddenFromPromocodes;
    /**
     * Rebuilt by each full load; findDictionaryNamesFromPromocode reads it, so it must already be
     * set when that method runs.
     */
    public Set<String> dictionaryNamesFromPurchases;

    /**
     * Without a network the flag is cleared here, because loadAndRecoveryProducts, whose finally
     * block normally clears it, is never entered.
     */
    public final Runnable loadingProducts = new Runnable() {
        @Override
        public void run() {
            if (!NetworkUtils.networkIsAvailable()) {
                productLoadObservable.onFailure(R.string.messageNoInternet);
                productsAreBeingLoaded.set(false);
                return;
            }

            loadAndRecoveryProducts();
        }
    };

    /**
     * Serialized Products cache; read once in the constructor and written by savingProductsToFile.
     */
    public final File productFile = new File(LingvoApplication.getContext().getCacheDir(), "Products.dat");
    public final ProductLoadObservable productLoadObservable = new ProductLoadObservable();
    /**
     * Holds the products lock while writing so queued state-update tasks cannot change the catalog
     * halfway through a write.
     */
    public final Runnable savingProductsToFile = new Runnable() {
        @Override
        public void run() {
            synchronized (products) {
                FileUtils.saveObjectToFile(products, productFile);
            }
        }
    };
    /**
     * One reusable event that calls onStateChange on every registered state observer.
     */
    public final Event<StateObserver> stateChangeEvent = new Event<StateObserver>() {
        @Override
        public void notify(StateObserver observer) {
            observer.onStateChange();
        }
    };
    public final ThreadSafeObservable<StateObserver> stateObservable = new ThreadSafeObservable<>();
    public final TaskQueue taskQueue = new TaskQueue("Products");

    /**
     * Dictionary states must be set before package states, since updatePackageState reads them;
     * updateFileStates queues the tasks in that order.
     */
    public final Runnable updatingDictionaryStates = new Runnable() {
        @Override
        public void run() {
            synchronized (products) {
                for (Dictionary dictionary : products.dictionaries.values()) {
                    updateDictionaryState(dictionary);
                }
            }
        }
    };
    public final Runnable updatingMorphologyStates = new Runnable() {
        @Override
        public void run() {
            synchronized (products) {
                for (Morphology morphology : products.morphologies.values()) {
                    updateMorphologyState(morphology);
                }
            }
        }
    };
    public final Runnable updatingPackageStates = new Runnable() {
        @Override
        public void run() {
            synchronized (products) {
                for (Package pack : products.packages.values()) {
                    updatePackageState(pack);
                }
            }
        }
    };
    /**
     * updateSaleState assigns saleState without notifying anyone, so one onStateChange call after
     * the loop announces all sale changes together.
     */
    public final Runnable updatingSaleStates = new Runnable() {
        @Override
        public void run() {
            synchronized (products) {
                for (Package pack : products.packages.values()) {
                    updateSaleState(pack);
                }
                onStateChange();
            }
        }
    };
    public final Runnable updatingSoundStates = new Runnable() {
        @Override
        public void run() {
            synchronized (products) {
                for (Sound sound : products.sounds.values()) {
                    updateSoundState(sound);
                }
            }
        }
    };

    /**
     * Always swapped for a whole new unmodifiable list, never changed in place, so readers on
     * other threads see a complete snapshot.
     */
    public volatile Collection<Package> notPurchasedSalePackages = Collections.emptyList();
    /**
     * Volatile because the load task replaces the whole object from a background thread.
     */
    public volatile Products products;
    /**
     * Set by loadFromServer and cleared when a load ends on any path; while set, further load
     * requests are dropped.
     */
    public AtomicBoolean productsAreBeingLoaded = new AtomicBoolean();
    /**
     * True from the first onStateChange call until its delayed task starts; calls in that window
     * are folded into the pending task.
     */
    public AtomicBoolean stateChangeWillBeHandled = new AtomicBoolean();

    public ProductRepository() {
        // Products.EMPTY_INSTANCE is passed to the loader as the default value.
        products = (Products) FileUtils.loadObjectFromFile(productFile, Products.EMPTY_INSTANCE);
    }

    /**
     * Fetches the catalog unless the cached one is current, merges purchased packages and the
     * promo package into it, then queues state updates; every exit path clears
     * productsAreBeingLoaded in the finally block.
     */
    public void loadAndRecoveryProducts() {
        try {
            if (products.areLoaded) {
                // Example: cached timestamp 500 and server timestamp 500 report "no need to
                // refresh" and return without downloading.
                long timeStamp = LingvoServerClient.getInstance().loadProductsTimestamp();
                if (products.timestamp == timeStamp) {
                    productLoadObservable.onSuccess(R.string.messageNoNeedToRefreshPackages);
                    return;
                }
            }
            // Replaces the entire catalog, so installed and sale states held by the old objects
            // are gone until the queued update tasks recompute them.
            products = LingvoServerClient.getInstance().loadProducts();

            Map<String, Long> list = null;

            // The purchase map goes from product id to purchase time; with no PurchaseHelper it
            // stays null and no purchased packages are merged.
            if (PurchaseHelper.getInstance() != null) {
                PurchaseHelper.getInstance().queryPurchaseInfo(PurchaseType.IN_APP);
                list = PurchaseHelper.getInstance().getPurchaseInfo();
            }

            dictionaryNamesFromPurchases = new ArraySet<>();
            if ((null != list) && (list.size() != 0)) {
                for (Map.Entry<String, Long> entry : list.entrySet()) {
                    String id = entry.getKey();
                    Long purchaseDate = entry.getValue();

                    Package pack = null;

                    // A network or JSON failure for one purchase skips only that purchase and goes
                    // on with the others.
                    try {
                        pack = LingvoServerClient.getInstance().loadPurchasedProduct(id, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }

                    // Picks the first version, in list order, whose expiry is later than the
                    // purchase time, and reloads that version. Example: purchase at 1000 ms,
                    // versions expiring at 500 then 2000, so the second version is loaded. A bad
                    // date or a failed reload here aborts the whole load into the outer catch.
                    if (pack.currentVersion > 1) {
                        for (Version version : pack.versions) {
                            String expiredDate = version.expiredDate;
                            // Parses an ISO-8601 timestamp with a literal Z suffix as UTC, which
                            // gives epoch milliseconds to compare with the purchase time.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = sdf.parse(expiredDate);
                            Long epoch = date.getTime();
                            if (purchaseDate < epoch) {
                                pack = LingvoServerClient.getInstance().loadPurchasedProduct(id, Integer.toString(version.version));
                                break;
                            }
                        }
                    }

                    // Purchased dictionaries go into the catalog by id and their names are
                    // recorded for the promo name filtering.
                    synchronized (products) {
                        for (Dictionary dictionary : pack.dictionaries) {
                            products.dictionaries.put(dictionary.id, dictionary);
                            dictionaryNamesFromPurchases.add(dictionary.name);
                        }
                        products.packages.put(pack.id, pack);
                    }
                }
            }

            // Must follow the purchase loop, since it reads dictionaryNamesFromPurchases and the
            // merged packages.
            findDictionaryNamesFromPromocode();

            // Success is reported before the state updates run, so observers may read old states
            // until the queued tasks call onStateChange.
            productLoadObservable.onSuccess(R.string.messagePackagesAreRefreshed);
            if (PurchaseHelper.getInstance() != null) {
                PurchaseHelper.getInstance().querySubscriptions();
            }
            // Null means every resource type.
            updateFileStates(null);
            updateSaleStates();
        } catch (IOException | JSONException | ParseException exception) {
            CrashlyticsInteractor.getInstance().reportNonFatalException(exception);
            // Zeroing the timestamp means the next load will not match the server's timestamp and
            // will download again; this may be the old catalog or the new one, depending on where
            // the failure happened.
            products.timestamp = 0L;
            productLoadObservable.onFailure(R.string.messageLingvoServerError);
        } finally {
            productsAreBeingLoaded.set(false);
        }
    }

    /**
     * Finds dictionaries the engine reports as licensed but no catalog dictionary lists, and
     * gathers their content-list entries into a promo package that joins the catalog when not
     * empty. It then records the licensed names that are neither purchased nor in a free package.
     * The promo package is returned even when it is empty and was not added.
     */
    public Package findDictionaryNamesFromPromocode() {

        Collection<Dictionary> dictionaries = null;
        try {
            // On failure the list stays null, so no name counts as licensed, the promo package is
            // empty and the method carries on.
            dictionaries = LingvoServerClient.getInstance().loadContentList();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        Set<String> licensedDictionaries = new ArraySet();

        Collection<String> names = new ArraySet();

        // Without a loaded engine nothing counts as licensed yet; updateSaleStates follows its load.
        if (null != dictionaries && Engine.getInstance().isInitialized()) {
            for (Dictionary dict : dictionaries) {
                // One collection is reused so each dictionary's license is checked on its own.
                names.clear();
                names.add(dict.name);

                if (Engine.getInstance().dictionariesAreLicensed(names)) {
                    licensedDictionaries.add(dict.name);
                }
            }
        }

        Set<String> dictionariesFromPackages = new ArraySet();

        // Read without the products lock.
        for (Dictionary dict : products.dictionaries.values()) {
            dictionariesFromPackages.add(dict.name);
        }

        Set<String> hiddenDictionaries = new ArraySet();

        for (String name : licensedDictionaries) {
            if (!dictionariesFromPackages.contains(name)) {
                hiddenDictionaries.add(name);
            }
        }

        Collection<Dictionary> dictionariesForAdding = new ArrayList<>();

        Set<String> hiddenDictionariesIds = new ArraySet();

        // Example: licensed {A, B} and catalog names {A} give hidden {B}; every content-list entry
        // named B, duplicates included, goes into the promo package.
        for (String name : hiddenDictionaries) {
            if (null != dictionaries) {
                for (Dictionary dictionary : dictionaries) {
                    if (name.equals(dictionary.name)) {
                        hiddenDictionariesIds.add(dictionary.id);
                        dictionariesForAdding.add(dictionary);
                    }
                }
            }
        }

        promoPackage = new Package("com.mitavik.lingvomobile.pack.promohiddenset",
                "Promo Set", 0, 0, 0, Promotion.NONE, dictionariesForAdding, 1, null);

        synchronized (products) {
            // An empty promo package is not placed in the catalog.
            if (!dictionariesForAdding.isEmpty()) {
                products.packages.put(promoPackage.id, promoPackage);
            }
        }

        Set<String> freeDictionaries = new ArraySet();

        // products.packages now also holds the purchased packages and any promo package added
        // above.
        for (Map.Entry<String, Package> entry : products.packages.entrySet()) {
            String id = entry.getKey();
            Package pack = entry.getValue();

            if (pack.isFree()) {
                for (Dictionary dictionary : pack.dictionaries) {
                    freeDictionaries.add(dictionary.name);
                }
            }
        }
        dictionaryNamesNotHiddenFromPromocodes = new ArraySet<>();
        // Example: licensed {A, B, C}, A purchased and B in a free package leave only {C}.
        for (String name : licensedDictionaries) {
            if (!dictionaryNamesFromPurchases.contains(name) && !freeDictionaries.contains(name)) {
                dictionaryNamesNotHiddenFromPromocodes.add(name);
            }
        }
        return promoPackage;
    }

    @SuppressWarnings("unused")
    public boolean entityExists(EntityType type, String id) {
        // A missing entity reports UNKNOWN and so counts as not existing.
        return getEntityState(type, id) == EntityState.EXISTING;
    }

    @SuppressWarnings("unused")
    public Collection<Dictionary> getDictionaries() {
        // Returns a live view of the current catalog's map, not a copy; getSubscriptionIds below
        // returns a copy instead.
        return products.dictionaries.values();
    }

    @SuppressWarnings("unused")
    public Collection<Package> getNotPurchasedSalePackages() {
        return notPurchasedSalePackages;
    }

    @SuppressWarnings("unused")
    public Package getPackageById(String id) {
        return products.packages.get(id);
    }

    public Collection<Package> getPackages() {
        return products.packages.values();
    }

    @SuppressWarnings("unused")
    public void setTimestampToNull() {
        // The next load then compares 0 with the server timestamp.
        products.timestamp = 0L;
    }

    @SuppressWarnings("unused")
    public PackageSaleState getPackageSaleState(String id) {
        Package pack = getPackageById(id);

        if (pack == null) {
            // An id not in the catalog reports UNKNOWN rather than null.
            return PackageSaleState.UNKNOWN;
        }

        return pack.saleState;
    }

    @SuppressWarnings("unused")
    public PackageState getPackageState(String id) {
        // Purchased and free packages are narrowed further by install state; the other sale states
        // map straight across.
        PackageSaleState saleState = getPackageSaleState(id);

        switch (saleState) {
            case PURCHASED:
                return definePackageState(id, PackageState.PURCHASED);

            case FREE:
                return definePackageState(id, PackageState.FREE);

            case BEING_PURCHASED:
                return PackageState.BEING_PURCHASED;

            case NOT_PURCHASED:
                return PackageState.NOT_PURCHASED;

            case UNKNOWN:
                return PackageState.UNKNOWN;

            default:
                throw new IllegalStateException("Not handled state " + saleState);
        }
    }

    @SuppressWarnings("unused")
    public Sound getSoundById(String id) {
        return products.sounds.get(id);
    }

    @SuppressWarnings("unused")
    public List<String> getSubscriptionIds() {
        return new ArrayList<>(products.subscriptions.keySet());
    }

    @SuppressWarnings("unused")
    public Collection<Subscription> getSubscriptions() {
        return products.subscriptions.values();
    }

    @SuppressWarnings("unused")
    public SubscriptionSet getSubscriptionSetById(String id) {
        return products.subscriptionSets.get(id);
    }

    @SuppressWarnings("unused")
    public Collection<SubscriptionSet> getSubscriptionSets() {
        return products.subscriptionSets.values();
    }

    public void loadFromServer() {
        // Requests made while a load is running are dropped, not queued.
        if (productsAreBeingLoaded.get()) {
            return;
        }

        productsAreBeingLoaded.set(true);
        TaskExecutor.getInstance().executeLongTask(loadingProducts);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean morphologyFilesExist(Language language) {
        String fileName = Engine.getInstance().getMorphologyFileName(language);

        try {
            // Both the .amd and the .amm file must exist; failing to find the folder counts as
            // missing.
            return new File(LingvoFileUtils.getActualFolder(ResourceType.MORPHOLOGY), fileName + ".amd").exists() &&
                    new File(LingvoFileUtils.getActualFolder(ResourceType.MORPHOLOGY), fileName + ".amm").exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized together with the flag, the first change in a burst notifies observers at once
     * and schedules one task 100 ms later; calls before that task starts return silently. Example:
     * five changes within 100 ms give one immediate notification, one delayed notification and one
     * save.
     */
    public synchronized void onStateChange() {
        if (stateChangeWillBeHandled.get()) {
            return;
        }

        stateChangeWillBeHandled.set(true);

        taskQueue.enqueueDelayedTask(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that changes made while the task runs schedule a new round.
                stateChangeWillBeHandled.set(false);
                updateSalePackages();
                stateObservable.notifyOnEvent(stateChangeEvent);
                // The file save runs one second after the sale list is recomputed and observers
                // are told.
                taskQueue.enqueueDelayedTask(savingProductsToFile, 1000);
            }
        }, 100);

        stateObservable.notifyOnEvent(stateChangeEvent);
    }

    @SuppressWarnings("unused")
    public boolean productsAreLoaded() {
        return products.areLoaded;
    }

    public boolean promotionRelatedPackagesExist(Promotion promotion) {
        switch (promotion) {
            case HIT:
                // Hits and news come from the catalog; sale uses the cached list, which stays
                // empty until updateSalePackages has run.
                return products.haveHits();

            case NEW:
                return products.haveNews();

            case SALE:
                return notPurchasedSalePackages.size() > 0;

            default:
                throw new IllegalArgumentException("Not handled promotion " + promotion);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void registerLoadObserver(ProductLoadObserver observer, boolean silent) {
        productLoadObservable.registerObserver(observer);

        // Silent registration at once sends this observer a "no need to refresh" success, as if a
        // load had just finished.
        if (silent) {
            observer.onSuccess(R.string.messageNoNeedToRefreshPackages);
        }
    }

    public void registerStateObserver(StateObserver observer) {
        stateObservable.registerObserver(observer);
    }

    @SuppressWarnings("unused")
    public void setPackageSaleState(String id, PackageSaleState saleState) {
        Package pack = getPackageById(id);

        if (pack == null) {
            return;
        }

        // Observers are only told when the state really changes.
        if (pack.saleState != saleState) {
            pack.saleState = saleState;

            onStateChange();
        }
    }

    @SuppressWarnings("unused")
    public void setSubscriptionAutoRenewal(String id, boolean autoRenewable) {
        // Unknown ids are ignored; for known ones observers are told even if the value is
        // unchanged, the same for the two setters below.
        Subscription subscription = products.subscriptions.get(id);

        if (subscription == null) {
            return;
        }

        subscription.isAutoRenewing = autoRenewable;

        onStateChange();
    }

    @SuppressWarnings("unused")
    public void setSubscriptionPrice(String id, String price) {
        Subscription subscription = products.subscriptions.get(id);

        if (subscription == null) {
            return;
        }

        subscription.setPrice(price);

        onStateChange();
    }

    @SuppressWarnings("unused")
    public void setSubscriptionState(String id, SubscriptionState state) {
        Subscription subscription = products.subscriptions.get(id);

        if (subscription == null) {
            return;
        }

        subscription.state = state;

        onStateChange();
    }

    @SuppressWarnings("WeakerAccess")
    public void tryToUnregisterObserver(ProductLoadObserver observer) {
        productLoadObservable.tryToUnregisterObserver(observer);
    }

    @SuppressWarnings("unused")
    public void unregisterLoadObserver(ProductLoadObserver observer) {
        productLoadObservable.unregisterObserver(observer);
    }

    public void unregisterStateObserver(StateObserver observer) {
        stateObservable.unregisterObserver(observer);
    }

    public void updateFileStates(ResourceType resourceType) {
        // While the engine is not initialized nothing is queued and states keep their old values.
        if (!Engine.getInstance().isInitialized()) {
            return;
        }

        // Example: DICTIONARY queues dictionary states and then package states; SOUND queues
        // sounds only, because package state does not depend on sounds.
        if (resourceType == null) {
            taskQueue.enqueueTask(updatingDictionaryStates);
            taskQueue.enqueueTask(updatingMorphologyStates);
            taskQueue.enqueueTask(updatingPackageStates);
            taskQueue.enqueueTask(updatingSoundStates);
        } else {
            switch (resourceType) {
                case DICTIONARY:
                    taskQueue.enqueueTask(updatingDictionaryStates);
                    taskQueue.enqueueTask(updatingPackageStates);
                    break;

                case MORPHOLOGY:
                    taskQueue.enqueueTask(updatingMorphologyStates);
                    taskQueue.enqueueTask(updatingPackageStates);
                    break;

                case SOUND:
                    taskQueue.enqueueTask(updatingSoundStates);
                    break;

                default:
                    throw new IllegalArgumentException("Unexpected resource type " + resourceType);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void updateSaleStates() {
        taskQueue.enqueueTask(updatingSaleStates);
    }

    /**
     * An installed package wins over every sale state, then an install in progress; otherwise
     * ABSENT keeps the given state and UNKNOWN stays UNKNOWN. Any other entity state throws.
     */
    public PackageState definePackageState(String packageId, PackageState packagePackageState) {
        EntityState packageEntityState = getEntityState(EntityType.PACKAGE, packageId);

        if (packageEntityState == EntityState.EXISTING) {
            return PackageState.INSTALLED;
        }

        if (packageIsBeingInstalled(packageId)) {
            return PackageState.BEING_INSTALLED;
        }

        switch (packageEntityState) {
            case ABSENT:
                return packagePackageState;

            case UNKNOWN:
                return PackageState.UNKNOWN;

            default:
                throw new IllegalStateException("Not handled state " + packageEntityState);
        }
    }

    /**
     * Returns null for an id not in the chosen map.
     */
    public Entity getEntity(EntityType entityType, String id) {
        switch (entityType) {
            case DICTIONARY:
                return products.dictionaries.get(id);

            case MORPHOLOGY:
                return products.morphologies.get(id);

            case PACKAGE:
                return products.packages.get(id);

            case SOUND:
                return products.sounds.get(id);

            default:
                throw new IllegalArgumentException("Unexpected entity type " + entityType);
        }
    }

    public EntityState getEntityState(EntityType entityType, String id) {
        Entity entity = getEntity(entityType, id);

        if (entity == null) {
            return EntityState.UNKNOWN;
        }

        return entity.state;
    }

    /**
     * True when the package itself is installing, or when at least one of its dictionaries or
     * needed morphologies is installing and every other one already exists. Example: dictionary A
     * installed and B installing give true; A absent and not installing gives false. A package
     * with no dictionaries gives false.
     */
    public boolean packageIsBeingInstalled(String id) {
        if (InstallableResources.getInstance().entityIsBeingInstalled(id)) {
            return true;
        }

        Package pack = getPackageById(id);

        if (pack == null) {
            return false;
        }

        boolean result = false;

        for (Dictionary dictionary : pack.dictionaries) {
            if (InstallableResources.getInstance().installationIsInProcess(dictionary.id)) {
                result = true;
            } else if (!entityExists(EntityType.DICTIONARY, dictionary.id)) {
                return false;
            }

            Language language = dictionary.translationDirection.sourceLanguage;

            if (language.morphologySupport == MorphologySupport.NO) {
                continue;
            }

            // The morphology id is the source language id written as a decimal string.
            String morphologyId = Integer.toString(language.id);

            if (InstallableResources.getInstance().installationIsInProcess(morphologyId)) {
                result = true;
            } else if (!entityExists(EntityType.MORPHOLOGY, morphologyId)) {
                return false;
            }
        }

        return result;
    }

    /**
     * Unknown ids are ignored, and onStateChange fires only when the state actually flips.
     */
    @SuppressWarnings("WeakerAccess")
    public void setEntityState(EntityType entityType, String id, boolean exists) {
        Entity entity = getEntity(entityType, id);

        if (entity == null) {
            return;
        }

        EntityState oldState = entity.state;

        if (exists) {
            entity.state = EntityState.EXISTING;
        } else {
            entity.state = EntityState.ABSENT;
        }

        if (entity.state == oldState) {
            return;
        }

        onStateChange();
    }

    public void updateDictionaryState(Dictionary dictionary) {
        boolean exists = false;

        if (Engine.getInstance().hasDictionary(dictionary.name)) {
            IDictionary loadedDictionary = Engine.getInstance().getDictionary(dictionary.name);
            // The dictionary counts as present only when the engine knows it, returns it, reports
            // it enabled and its file is on disk.
            exists = loadedDictionary != null && loadedDictionary.IsEnabled() && new File(loadedDictionary.Path()).exists();
        }

        setEntityState(EntityType.DICTIONARY, dictionary.id, exists);
    }

    public void updateMorphologyState(Morphology morphology) {
        // Morphology ids are numeric language ids; a non-numeric id throws NumberFormatException.
        Language language = Language.getById(Integer.parseInt(morphology.id));

        boolean exists = morphologyFilesExist(language);

        setEntityState(EntityType.MORPHOLOGY, morphology.id, exists);
    }

    /**
     * Marks the package EXISTING only when every dictionary exists and each source language that
     * supports morphology has its morphology; a package with no dictionaries counts as existing.
     */
    public void updatePackageState(Package pack) {
        boolean exists = true;

        for (Dictionary dictionary : pack.dictionaries) {
            if (getEntityState(EntityType.DICTIONARY, dictionary.id) != EntityState.EXISTING) {
                exists = false;
                break;
            }

            if (dictionary.translationDirection.sourceLanguage.morphologySupport == MorphologySupport.NO) {
                continue;
            }

            String morphologyId = String.valueOf(dictionary.translationDirection.sourceLanguage.id);

            if (!entityExists(EntityType.MORPHOLOGY, morphologyId)) {
                exists = false;
                break;
            }
        }

        setEntityState(EntityType.PACKAGE, pack.id, exists);
    }

    public synchronized void updateSalePackages() {
        // Without an initialized engine no package counts as on sale.
        if (!Engine.getInstance().isInitialized()) {
            notPurchasedSalePackages = Collections.emptyList();
            return;
        }

        List<Package> checkedPackages = new ArrayList<>();

        for (Package pack : products.salePackages) {
            // Only packages whose sale state is NOT_PURCHASED reach the NOT_PURCHASED package
            // state, so install state plays no part here.
            if (getPackageState(pack.id) == PackageState.NOT_PURCHASED) {
                checkedPackages.add(pack);
            }
        }

        notPurchasedSalePackages = Collections.unmodifiableList(checkedPackages);
    }

    public void updateSaleState(Package pack) {
        // A zero price marks the package free even before the engine is initialized.
        if (pack.price == 0) {
            pack.saleState = PackageSaleState.FREE;
            return;
        }

        // Without the engine the previous sale state is kept.
        if (!Engine.getInstance().isInitialized()) {
            return;
        }

        Collection<String> names = new ArrayList<>();

        for (Dictionary dictionary : pack.dictionaries) {
            names.add(dictionary.name);
        }

        // All of the package's dictionaries are checked together in one license query.
        if (Engine.getInstance().dictionariesAreLicensed(names)) {
            pack.saleState = PackageSaleState.PURCHASED;
        } else {
            pack.saleState = PackageSaleState.NOT_PURCHASED;
        }
    }

    public void updateSoundState(Sound sound) {
        boolean exists = Engine.getInstance().hasSound(sound.id);

        setEntityState(EntityType.SOUND, sound.id, exists);
    }

    /**
     * Turns load outcomes into events carrying a string resource id for every registered load
     * observer; the private constructor limits construction to the repository.
     */
    public static final class ProductLoadObservable extends ThreadSafeObservable<ProductLoadObserver> {

        private ProductLoadObservable() {
            // Empty
        }

        public void onFailure(final int messageId) {
            notifyOnEvent(new Event<ProductLoadObserver>() {
                @Override
                public void notify(ProductLoadObserver observer) {
                    observer.onFailure(messageId);
                }
            });
        }

        public void onSuccess(final int messageId) {
            notifyOnEvent(new Event<ProductLoadObserver>() {
                @Override
                public void notify(ProductLoadObserver observer) {
                    observer.onSuccess(messageId);
                }
            });
        }
    }

}
