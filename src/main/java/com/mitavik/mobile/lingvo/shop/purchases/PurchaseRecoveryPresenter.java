/*
 * Drives the restore-purchases screen. The constructor registers an initialization observer with
 * PurchaseHelper. That observer either reports that purchases are unsupported or queries in-app
 * purchases with the inventory observer. The inventory observer turns the query outcome, network
 * state and server reachability into one dialog key, or moves straight to the packages screen.
 * getDialogModel maps each key to a dialog whose buttons all end by leaving for the packages
 * screen. One of those dialogs can also open a support email whose body lists recovered,
 * unrecovered and promo-code dictionaries read from PurchaseHelper and ProductRepository.
 */
package com.mitavik.mobile.lingvo.shop.purchases;

import android.content.Intent;

import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Dictionary;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.tools.network.NetworkUtils;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.InformationDialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class PurchaseRecoveryPresenter extends BaseActivityPresenter {
    /**
     * Runs once PurchaseHelper reports initialization and decides by whether an instance exists,
     * not by the flag passed in.
     */
    public final PurchaseHelper.InitializationObserver initializationObserver = new PurchaseHelper.InitializationObserver() {
        @Override
        public void onCompletion(boolean instanceIsInitializedSuccessfully) {
            if (PurchaseHelper.getInstance() == null) {
                // Reports a non-fatal issue, then queues the not-supported dialog as a UI task
                // through the executor; that dialog's button leads to the packages screen.
                CrashlyticsInteractor.getInstance()
                        .reportNonFatalIssue("Error Message: Покупки не поддерживаются. "
                                + "Cause: instanceIsInitializedSuccessfully = false."
                                + "PurchaseHelper.getInstance() == null");
                TaskExecutor.getInstance().executeUiTask(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().getPresenter().showDialog("DIALOG_ON_NOT_SUPPORTED_PURCHASES");
                    }
                });
                return;
            }
            // The inventory query reports back through inventoryObserver below.
            PurchaseHelper.getInstance().queryInAppPurchases(inventoryObserver);
        }
    };

    /**
     * Branches are checked in order and the first match wins. No network takes priority over a
     * successful query, and both success branches need a helper instance and a successful query.
     * For example, a successful query with an empty list while offline still shows the no-internet
     * dialog.
     */
    public final PurchaseHelper.InventoryObserver inventoryObserver = new PurchaseHelper.InventoryObserver() {
        @Override
        public void onQueryCompleted(boolean inventoryIsQueriedSuccessfully) throws InterruptedException {

            if (!NetworkUtils.networkIsAvailable()) {
                showDialog("DIALOG_ON_NO_INTERNET_CONNECTION");
            } else if (PurchaseHelper.getInstance() != null && inventoryIsQueriedSuccessfully && !PurchaseHelper.getInstance().isPurchaseListEmpty()) {
                // The recovery flag is cleared only on the two success paths; every failure path
                // leaves it as it was.
                ApplicationState.getInstance().managePurchaseRecovery(false);
                UserCommunication.getInstance().showMessage(R.string.messagePurchasesAreRecovered);
                moveToPackages();
            } else if (PurchaseHelper.getInstance() != null && inventoryIsQueriedSuccessfully && PurchaseHelper.getInstance().isPurchaseListEmpty()) {
                ApplicationState.getInstance().managePurchaseRecovery(false);
                showDialog("DIALOG_ON_NO_PURCHASES");
            } else if (NetworkUtils.isLingvoServerReachable() && NetworkUtils.isArsServerReachable()) {
                if (PurchaseHelper.getInstance() != null && PurchaseHelper.getInstance().getUnSuccessRecoveryHashMap().size() != 0) {
                    showDialog("DIALOG_NOT_ALL_PURCHASES_ARE_RECOVERED");
                } else {
                    showDialog("DIALOG_ON_ISSUE");
                }
            } else {
                // Either server being unreachable ends here.
                showDialog("DIALOG_ON_NO_LINGVO_SERVER_CONNECTION");
            }
        }
    };

    @Override
    public DialogModel getDialogModel(String dialogAction) {
        // Keys must match the strings passed to showDialog; an unknown key returns null.
        switch (dialogAction) {
            case "DIALOG_ON_NOT_SUPPORTED_PURCHASES": {
                return new InformationDialogModel(R.string.messagePurchasesAreNotSupported) {
                    @Override
                    public void onPositiveButtonClick() {
                        moveToPackages();
                    }
                };
            }
            case "DIALOG_ON_NO_PURCHASES": {
                return new InformationDialogModel(R.string.messageNoPurchases) {
                    @Override
                    public void onPositiveButtonClick() {
                        moveToPackages();
                    }
                };
            }
            case "DIALOG_ON_NO_INTERNET_CONNECTION": {
                return new InformationDialogModel(R.string.messageNoInternet) {
                    @Override
                    public void onPositiveButtonClick() {
                        moveToPackages();
                    }
                };
            }
            case "DIALOG_ON_NO_LINGVO_SERVER_CONNECTION": {
                return new InformationDialogModel(R.string.messageNoLingvoServerConnection) {
                    @Override
                    public void onPositiveButtonClick() {
                        moveToPackages();
                    }
                };
            }
            case "DIALOG_ON_ISSUE": {
                return new InformationDialogModel(R.string.messagePurchaseRecoveryIssue) {
                    @Override
                    public void onPositiveButtonClick() {
                        moveToPackages();
                    }
                };
            }

            // The only two-button dialog: confirming leaves for the packages screen and then
            // starts the support email, while declining only leaves.
            case "DIALOG_NOT_ALL_PURCHASES_ARE_RECOVERED": {
                return new QuestionDialogModel(R.string.messageNotAllPurchasesAreRecovered) {
                    @Override
                    public void onPositiveButtonClick() {
                        moveToPackages();
                        initiateEmailToSupport();
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        moveToPackages();
                    }
                };
            }
            default: {
                return null;
            }
        }
    }

    /**
     * The recovery flow begins only through this registration; nothing else in this class starts
     * it.
     */
    public PurchaseRecoveryPresenter() {
        PurchaseHelper.registerDisposableObserver(initializationObserver);
    }

    /**
     * Finishing after navigation removes this screen from the back stack, so Back from the
     * packages screen does not land on it again.
     */
    public final void moveToPackages() {
        Navigation.getInstance().showPackages(getActivity());
        getActivity().finish();
    }

    /**
     * Builds a plain-text send intent with recipient, subject and the body from getEmailBody.
     */
    public final void initiateEmailToSupport() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lingvo Dictionaries for Android Support (4.15.3) - Restore purchases issue");
        emailIntent.putExtra(Intent.EXTRA_TEXT, getEmailBody());

        // Without a matching app, startActivity would throw ActivityNotFoundException, so a
        // message is shown instead.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            UserCommunication.getInstance().showMessage(R.string.messageNoEmailApplication);
        } else {
            getActivity().startActivity(emailIntent);
        }
    }

    /**
     * String.replace removes every occurrence of the suffix resource, not only a trailing one; a
     * name without it comes back unchanged.
     */
    public final String getFormattedDictionaryName(String dictionaryName) {
        return dictionaryName.replace(getActivity().getString(R.string.constDictSuffixToTruncate), "");
    }

    /**
     * Builds three sections separated by a blank line, each keeping its header even when empty.
     * The first two list recovered and unrecovered dictionaries from PurchaseHelper's two maps,
     * and the third lists promo-code dictionaries from ProductRepository.
     */
    public final String getEmailBody() {
        StringBuilder recoveredDictionaryNamesStringBuilder = new StringBuilder("Восстановленные словари: \n");
        if (PurchaseHelper.getInstance() != null && PurchaseHelper.getInstance().getSuccessRecoveryHashMap() != null) {
            for (Map.Entry<String, Long> dictionaryNameAndRecoveryDate :
                    PurchaseHelper.getInstance().getSuccessRecoveryHashMap().entrySet()) {
                // Map values are taken as epoch milliseconds and formatted in the default time
                // zone. For example, key Name with value 0 gives the line " Name Purchase date:
                // 1970-01-01 00:00:00" when that zone is UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String purchaseDate = sdf.format(new Date(dictionaryNameAndRecoveryDate.getValue()));
                recoveredDictionaryNamesStringBuilder
                        .append(" ")
                        .append(getFormattedDictionaryName(dictionaryNameAndRecoveryDate.getKey()))
                        .append(" ")
                        .append("Purchase date: ")
                        .append(purchaseDate)
                        .append("\n");
            }
        }
        StringBuilder notRecoveredDictionaryNamesStringBuilder = new StringBuilder("Не восстановленные словари: \n");
        if (PurchaseHelper.getInstance() != null && PurchaseHelper.getInstance().getUnSuccessRecoveryHashMap() != null) {

            for (Map.Entry<String, Long> dictionaryNameAndRecoveryDate :
                    PurchaseHelper.getInstance().getUnSuccessRecoveryHashMap().entrySet()) {
                // Same line format as the recovered section, including the Purchase date label.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String purchaseDate = sdf.format(new Date(dictionaryNameAndRecoveryDate.getValue()));

                notRecoveredDictionaryNamesStringBuilder
                        .append(" ")
                        .append(getFormattedDictionaryName(dictionaryNameAndRecoveryDate.getKey()))
                        .append(" ")
                        .append("Purchase date: ")
                        .append(purchaseDate)
                        .append("\n");
            }
        }

        String dictsPurchasedByPromoCode = "Словари, полученные по промокоду: \n";
        ProductRepository.getInstance();
        com.mitavik.mobile.lingvo.shop.model.Package promoPackage = ProductRepository.promoPackage;
        // Without a promo package the section keeps only its header, and the not-hidden names are
        // skipped as well.
        if (promoPackage != null) {
            for (Dictionary promoPackageDictionary : promoPackage.dictionaries) {
                dictsPurchasedByPromoCode += " " + getFormattedDictionaryName(promoPackageDictionary.name) + "\n";
            }
            ProductRepository.getInstance();
            for (String dictionary : ProductRepository.dictionaryNamesNotHiddenFromPromocodes) {
                dictsPurchasedByPromoCode += " " + getFormattedDictionaryName(dictionary) + "\n";
            }
        }
        // Concatenation calls toString on each builder, so the result is the three sections joined
        // by an extra newline each.
        return recoveredDictionaryNamesStringBuilder + "\n" + notRecoveredDictionaryNamesStringBuilder + "\n" + dictsPurchasedByPromoCode;
    }
}
