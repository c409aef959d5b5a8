/*
 * Rebuilds a dialog inside an activity from the JSON that the push service put under "data", then
 * acts on it. init takes the JSON from the saved state, or else from the intent, and parses it
 * with parser. It then either shows an AlertDialog whose buttons start activities or, when the
 * data asks for no dialog, starts the first usable button's activity right away. Activities are
 * looked up by action name in the map from PushUtils.getActivities, and the action's params become
 * intent extras. No state is kept between calls.
 */
package com.mitavik.mobile.push.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.mitavik.mobile.push.dialog.model.ActionPushData;
import com.mitavik.mobile.push.dialog.model.ButtonPushData;
import com.mitavik.mobile.push.dialog.model.DialogPushData;
import com.mitavik.mobile.push.dialog.model.ParamPushData;
import com.mitavik.mobile.push.utils.PushUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class PushDialog {

    public static class Builder {

        public static void init(final Context context, Intent intent, Bundle savedInstanceState) {

            // Saved state is checked before the intent, so a recreated activity uses what was
            // saved under "data" rather than its starting intent; with neither present, data stays
            // null and nothing is shown.
            String data = null;
            if (savedInstanceState != null) {
                data = savedInstanceState.getString("data");

            } else if (intent != null) {
                data = intent.getStringExtra("data");
            }

            // show dialog or url if present
            DialogPushData dialogData = parser(data);
            if (dialogData != null) {
                if (dialogData.isNotShowDialog()) {
                    showWebview(context, dialogData);
                } else {
                    showDialog(context, dialogData);
                }
            }
        }

        /**
         * Entry point for a first start, with no saved state.
         */
        public static void init(Context context, Intent intent) {
            init(context, intent, null);
        }

        /**
         * Returns null both for null input and for text that Gson rejects as malformed, so callers
         * treat a bad payload the same as no payload.
         */
        public static DialogPushData parser(String data) {
            DialogPushData dialogData = null;
            try {
                dialogData = data == null ? null : new Gson().fromJson(data, DialogPushData.class);
            } catch (JsonSyntaxException ignores) {}
            return dialogData;
        }

        private static void showDialog(final Context context, DialogPushData dialogData) {
            if (dialogData == null) {
                return;
            }
            String title = dialogData.getTitle();
            String message = dialogData.getMessage();

            // Unless the data has both a title and a message, no dialog is shown.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {

                ButtonPushData buttonOk = dialogData.getButtonOk();
                ButtonPushData buttonCancel = dialogData.getButtonCancel();

                String btnOk = null;
                String btnCnc = null;
                DialogInterface.OnClickListener btnListenerOk = null;
                DialogInterface.OnClickListener btnListenerCs = null;

                if (buttonOk != null) {
                    btnOk = buttonOk.getTitle();
                    // A button with an empty title keeps a null listener, so clicking it starts
                    // nothing.
                    if (!TextUtils.isEmpty(btnOk)) {
                        final ActionPushData action = buttonOk.getAction();

                        // The action is captured as final so the click starts the activity parsed
                        // when the dialog was built.
                        btnListenerOk = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(context, action);
                            }
                        };
                    }
                }

                if (buttonCancel != null) {
                    btnCnc = buttonCancel.getTitle();
                    if (!TextUtils.isEmpty(btnCnc)) {
                        final ActionPushData action = buttonCancel.getAction();

                        btnListenerCs = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(context, action);
                            }
                        };
                    }
                }


                // The layout depends on which button objects exist, not on whether their titles
                // are set: both give positive and negative buttons, one gives only that button,
                // and none gives no dialog.
                if (buttonOk != null && buttonCancel != null) {

                    // The message is read as HTML, and safeShowDialog then makes its links
                    // clickable.
                    Dialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(Html.fromHtml(message))
                            .setPositiveButton(btnOk, btnListenerOk)
                            .setNegativeButton(btnCnc, btnListenerCs)
                            .create();
                    Builder.safeShowDialog(alertDialog);

                    return;
                }

                if (buttonOk != null) {

                    Dialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(Html.fromHtml(message))
                            .setPositiveButton(btnOk, btnListenerOk)
                            .create();
                    Builder.safeShowDialog(alertDialog);

                    return;
                }

                if (buttonCancel != null) {
                    Dialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(Html.fromHtml(message))
                            .setNegativeButton(btnCnc, btnListenerCs)
                            .create();
                    Builder.safeShowDialog(alertDialog);
                }
            }
        }

        /**
         * Used when the data asks for no dialog: it starts the OK action if the OK button has a
         * title, otherwise the cancel action under the same condition.
         */
        private static void showWebview(Context context, DialogPushData dialogData) {

            if (dialogData == null) {
                return;
            }
            ButtonPushData buttonOk = dialogData.getButtonOk();
            ButtonPushData buttonCancel = dialogData.getButtonCancel();

            if (buttonOk != null) {
                String btnOk = buttonOk.getTitle();
                if (!TextUtils.isEmpty(btnOk)) {
                    ActionPushData action = buttonOk.getAction();

                    startActivity(context, action);
                    // Returning here keeps the cancel action from also running.
                    return;
                }
            }

            if (buttonCancel != null) {

                String btnCnc = buttonCancel.getTitle();
                if (!TextUtils.isEmpty(btnCnc)) {
                    ActionPushData action = buttonCancel.getAction();
                    startActivity(context, action);
                }
            }
        }

        private static void startActivity(Context context, ActionPushData action) {
            // Nothing happens for a missing action, an empty activity name, a missing map or a
            // name that is not in the map.
            if (action != null && !TextUtils.isEmpty(action.getActivity())) {

                Map<String, String> activities = PushUtils.getActivities(context);
                if (activities != null) {
                    // The action's activity name is a key in the map, and its value is a fully
                    // qualified class name that is loaded by reflection.
                    String className = activities.get(action.getActivity());
                    if (className != null) {
                        try {
                            Class activityClass = Class.forName(className);
                            Intent intent = new Intent(context, activityClass);
                            // Restricts the intent to this app's own package.
                            intent.setPackage(context.getPackageName());

                            if (action.getParams() != null) {

                                for (Object objectAction : action.getParams()) {
                                    if (objectAction != null) {

                                        // Each non-null element is treated as ParamPushData with a
                                        // key and a value.
                                        ParamPushData actionParam = (ParamPushData) objectAction;
                                        String paramName = actionParam.getKey();
                                        Object paramData = actionParam.getValue();

                                        // The value's runtime type picks the putExtra overload,
                                        // and values of any other type are skipped.
                                        if (paramData instanceof String) {
                                            String data = (String) paramData;
                                            // String values are added only when both key and value
                                            // are non-empty; the other types need only a non-empty
                                            // key.
                                            if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(data)) {
                                                intent.putExtra(paramName, data);
                                            }
                                        } else if (paramData instanceof Boolean) {
                                            boolean data = (boolean) paramData;
                                            if (!TextUtils.isEmpty(paramName)) {
                                                intent.putExtra(paramName, data);
                                            }
                                        } else if (paramData instanceof Integer) {
                                            int data = (int) paramData;
                                            if (!TextUtils.isEmpty(paramName)) {
                                                intent.putExtra(paramName, data);
                                            }
                                        } else if (paramData instanceof Long) {
                                            long data = (long) paramData;
                                            if (!TextUtils.isEmpty(paramName)) {
                                                intent.putExtra(paramName, data);
                                            }
                                        } else if (paramData instanceof Float) {
                                            float data = (float) paramData;
                                            if (!TextUtils.isEmpty(paramName)) {
                                                intent.putExtra(paramName, data);
                                            }
                                        } else if (paramData instanceof Double) {
                                            double data = (double) paramData;
                                            if (!TextUtils.isEmpty(paramName)) {
                                                intent.putExtra(paramName, data);
                                            }
                                        }
                                    }
                                }
                            }
                            // The activity is started even when no param was added.
                            context.startActivity(intent);

                        } catch (ClassNotFoundException e) {
                            // An unknown class name is only logged, and the click or direct launch
                            // then does nothing.
                            Log.e("PushDialog", "startActivity failed", e);
                        }
                    }
                }
            }
        }

        /**
         * Showing a dialog for a window that is no longer valid throws BadTokenException, which is
         * swallowed so a late push does not crash the app.
         */
        private static void safeShowDialog(Dialog dialog) {
            try {
                dialog.show();
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                // Looking up the standard message view after show() lets links in the HTML message
                // respond to taps.
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (WindowManager.BadTokenException ignores) {}
        }
    }
}
