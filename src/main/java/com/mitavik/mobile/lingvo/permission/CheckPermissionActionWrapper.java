/*
 * Runs an action only after the given Android permissions are granted, asking for any that are
 * missing. The host activity must forward onCreate, onSaveInstanceState, onResume and
 * onRequestPermissionsResult to it. onCreate either runs the action at once or starts a permission
 * request. A full grant finishes the activity and restarts the app, while a denial shows a dialog
 * that either opens the app's system settings or just finishes the activity.
 */
package com.mitavik.mobile.lingvo.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.dialog.ConfirmDialogFragment;
import com.mitavik.mobile.lingvo.ui.dialog.listener.OnConfirmDialogListener;
import com.mitavik.mobile.lingvo.utils.IntentUtils;
import com.mitavik.mobile.lingvo.utils.LifecycleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckPermissionActionWrapper implements OnConfirmDialogListener {
    /**
     * Each permission owns one bit, and getRequestCode ORs the bits of the pending permissions, so
     * asking for storage and camera together uses code 1 | 2 = 3.
     */
    public static final Map<String, Integer> permissionRequestCodeMap = new HashMap<>();

    static {
        permissionRequestCodeMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
        permissionRequestCodeMap.put(Manifest.permission.CAMERA, 1 << 1);
    }

    public AppCompatActivity mActivity;
    public final Runnable mAction;
    public String[] mPermissions;
    @StringRes
    public int deniedPermissionTitleId;
    @StringRes
    public int deniedPermissionMessageId;

    /**
     * True from the moment a request is sent until a grant or either dialog button resolves it;
     * onSaveInstanceState keeps it across recreation, which stops a recreated activity from asking
     * twice.
     */
    public boolean mIsProcessing;
    /**
     * Set when a denied-permission dialog was taken down during recreation, so that onResume can
     * show it again.
     */
    public boolean mShowDialog;

    public CheckPermissionActionWrapper(AppCompatActivity activity, String[] permissions, int title, int message, Runnable action) {
        mPermissions = getPermissionsToRequest(activity, permissions);
        mAction = action;
        mActivity = activity;

        deniedPermissionTitleId = title;
        deniedPermissionMessageId = message;
        mIsProcessing = false;
    }

    public void detachActivity() {
        mActivity = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("IS_PROCESSING_KEY")) {
            mIsProcessing = savedInstanceState.getBoolean("IS_PROCESSING_KEY");
            // An old dialog fragment is removed here and rebuilt in onResume, where showDialog
            // attaches this instance as its listener.
            mShowDialog = LifecycleUtils.tryRemoveFragment(mActivity, "PERMISSION_DENIED_DIALOG_TAG");
        }
        // A request is already under way, so its result will arrive through
        // onRequestPermissionsResult instead of being asked for again.
        if (mIsProcessing) {
            return;
        }
        // Filters again against the current activity, dropping anything granted since the
        // constructor ran.
        mPermissions = getPermissionsToRequest(mActivity, mPermissions);
        if (mPermissions.length > 0) {
            mIsProcessing = true;
            ActivityCompat.requestPermissions(mActivity, mPermissions, getRequestCode());
        } else {
            mAction.run();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IS_PROCESSING_KEY", mIsProcessing);
    }

    public void onResume() {
        if (mShowDialog) {
            mShowDialog = false;
            showDialog();
        }
    }

    public final String[] getPermissionsToRequest(Context context, String[] requestedPermissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : requestedPermissions) {
            // From Android 10 the app's own folders need no storage permission, and it is not
            // granted any more.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                continue;
            }
            // Keeps only permissions not yet granted; an empty result means the action can run
            // straight away.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        return permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other request codes belong to other requests and are ignored.
        if (requestCode == getRequestCode()) {
            if (permissionGranted(grantResults)) {
                mActivity.finish();
                // The activity's intent is read after finish() so the app restarts with that same
                // intent now that the permissions are held.
                IntentUtils.restartApp(mActivity.getIntent());
                mIsProcessing = false;
            } else {
                showDialog();
            }
        }
    }

    public final void showDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment
                .newInstance(mActivity,
                        deniedPermissionTitleId,
                        mActivity.getString(deniedPermissionMessageId),
                        R.string.denied_permission_ok,
                        R.string.denied_permission_cancel);
        dialog.setOnConfirmDialogListener(this);
        dialog.show(mActivity.getSupportFragmentManager(), "PERMISSION_DENIED_DIALOG_TAG");
    }

    public final boolean permissionGranted(int[] grantResults) {
        // An empty results array counts as granted, since no entry fails.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public final int getRequestCode() {
        int requestCode = 0;
        // Built from mPermissions, so the code matches the one onCreate sent only while that array
        // is unchanged.
        for (String permission : mPermissions) {
            if (permissionRequestCodeMap.containsKey(permission)) {
                requestCode |= permissionRequestCodeMap.get(permission);
            }
        }
        return requestCode;
    }

    @Override
    public void onCancelDialog(DialogFragment dialog) {
        mIsProcessing = false;
        mShowDialog = false;
        mActivity.finish();
    }

    @Override
    public void onOkDialog(DialogFragment dialog) {
        mIsProcessing = false;
        mShowDialog = false;
        // Opens the app's system details screen, where the user can grant the permission by hand,
        // then closes this activity.
        IntentUtils.startApplicationDetailsActivity(mActivity);
        mActivity.finish();
    }
}
