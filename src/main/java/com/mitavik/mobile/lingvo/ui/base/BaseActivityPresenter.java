package com.mitavik.mobile.lingvo.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.dialogs.CommonDialogFragment;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.permissions.Permission;
import com.mitavik.mobile.lingvo.ui.permissions.PermissionRequestCallback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Presenter of a BaseActivity: dialogs, links, runtime permissions and the screens BaseActivity
 * shows over this one (onboarding, marketing announcement) unless the presenter skips them.
 */
public abstract class BaseActivityPresenter extends BasePresenter {

    public boolean toShowOnboarding = true;
    public boolean toShowMarketingAnnouncement = true;
    public final Map<Permission, Integer> permissionMessages = new EnumMap<>(Permission.class);
    public final Map<Permission, PermissionRequestCallback> permissionCallbacks = new EnumMap<>(Permission.class);

    public BaseActivity getActivity() {
        return (BaseActivity) view;
    }

    public void skipOnboarding() {
        toShowOnboarding = false;
    }

    public void skipMarketingAnnouncement() {
        toShowMarketingAnnouncement = false;
    }

    public void showDialog(DialogKey dialogKey) {
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setKey(dialogKey);
        showDialog(dialog);
    }

    public void showDialog(String dialogModelKey) {
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setModelKey(dialogModelKey);
        showDialog(dialog);
    }

    /**
     * A dialog can't be added once the activity saved its state, so it is not shown then.
     */
    public final void showDialog(CommonDialogFragment dialog) {
        BaseActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        dialog.show(activity);
    }

    /**
     * Hook called when a dialog shown by showDialog is dismissed.
     */
    public void onDismissDialog() {
    }

    /**
     * Opens the URI in another application.
     *
     * @return false if no application can open it.
     */
    public boolean openUri(Uri uri) {
        Context context = getActivity() != null ? getActivity() : LingvoApplication.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (getActivity() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public void openUrlOutsideApplication(String url) {
        if (!openUri(Uri.parse(url))) {
            UserCommunication.getInstance().showMessage(R.string.messageNoApplicationToOpenLink);
        }
    }

    /**
     * Registers what happens on checkPermission: the callback runs once the permission is
     * granted; the message is shown when it is denied.
     */
    public void setupPermission(Permission permission, @StringRes int messageId, PermissionRequestCallback callback) {
        permissionMessages.put(permission, messageId);
        permissionCallbacks.put(permission, callback);
    }

    public void checkPermission(Permission permission) {
        BaseActivity activity = getActivity();
        if (ContextCompat.checkSelfPermission(activity, permission.id) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(permission);
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[] { permission.id }, permission.ordinal());
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode < 0 || requestCode >= Permission.values().length) {
            return;
        }
        Permission permission = Permission.values()[requestCode];
        // An interrupted request comes with empty results and counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(permission);
        } else if (permissionMessages.containsKey(permission)) {
            UserCommunication.getInstance().showMessage(permissionMessages.get(permission));
        }
    }

    public final void onPermissionGranted(Permission permission) {
        PermissionRequestCallback callback = permissionCallbacks.get(permission);
        if (callback != null) {
            callback.onGrantedPermission();
        }
    }
}
