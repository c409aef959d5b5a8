/*
 * Presenter of the graphic translation screens. It limits the offered directions to the GRAPHIC
 * set and forwards each newly selected source language to the recognition fragment's presenter. It
 * also runs runtime permissions: setupPermission stores a denial message and a grant callback per
 * permission, checkPermission either runs the callback or starts a request, and
 * onRequestPermissionsResult completes the request. The Permission ordinal serves as both the
 * storage key and the request code, so a result finds its setup.
 */
package com.mitavik.mobile.lingvo.translation.graphics;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.languages.LanguagePresenter;
import com.mitavik.mobile.lingvo.languages.LanguageRepository;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.ui.permissions.Permission;
import com.mitavik.mobile.lingvo.ui.permissions.PermissionRequestCallback;

/**
 * Offers the directions usable for graphic translation, passes the chosen source language to the
 * recognition fragment, and runs the runtime permission requests of the graphic screens.
 */
public final class GraphicTranslationActivityPresenter extends LanguagePresenter {

    /**
     * Pairs the message shown on denial with the callback run on grant.
     */
    private static final class PermissionSetup {
        final int deniedMessageId;
        final PermissionRequestCallback callback;

        PermissionSetup(int deniedMessageId, PermissionRequestCallback callback) {
            this.deniedMessageId = deniedMessageId;
            this.callback = callback;
        }
    }

    /** Keyed by Permission ordinal, which is also the request code. */
    private final SparseArray<PermissionSetup> permissionSetups = new SparseArray<>();

    @Override
    public GraphicTranslationActivity getActivity() {
        return (GraphicTranslationActivity) view;
    }

    @Override
    public LanguageRepository.TranslationDirections getTranslationDirections() {
        return LanguageRepository.TranslationDirections.GRAPHIC;
    }

    @Override
    public void onSelectedTranslationDirectionChange(TranslationDirection newDirection) {
        // Only the source language is forwarded. Nothing happens if the activity has no
        // recognition fragment presenter.
        GraphicTranslationFragmentPresenter fragmentPresenter = getActivity().getFragmentPresenter();
        if (fragmentPresenter != null) {
            fragmentPresenter.onSelectedLanguageChanged(newDirection.sourceLanguage);
        }
    }

    public void setupPermission(Permission permission, int deniedMessageId, PermissionRequestCallback callback) {
        // A second call for the same permission replaces the earlier setup.
        permissionSetups.put(permission.ordinal(), new PermissionSetup(deniedMessageId, callback));
    }

    /** Runs the permission's callback at once when granted, otherwise asks the user first. */
    public void checkPermission(Permission permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission.id) == PackageManager.PERMISSION_GRANTED) {
            // On the granted path the callback runs synchronously. The setup is looked up here, so
            // setupPermission must have been called for this permission before checkPermission.
            permissionSetups.get(permission.ordinal()).callback.onGrantedPermission();
        } else {
            // Using the ordinal as request code lets onRequestPermissionsResult find the same
            // setup.
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission.id}, permission.ordinal());
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionSetup setup = permissionSetups.get(requestCode);
        // Request codes with no setup are ignored.
        if (setup == null) {
            return;
        }
        // An empty results array, which Android gives when the request is interrupted, is treated
        // like a denial and shows the denied message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setup.callback.onGrantedPermission();
        } else {
            UserCommunication.getInstance().showMessage(setup.deniedMessageId);
        }
    }
}
