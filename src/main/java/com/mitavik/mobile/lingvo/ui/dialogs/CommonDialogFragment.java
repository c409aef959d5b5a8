/*
 * Shows an alert whose message, title, cancelability and up to three buttons come from a
 * DialogModel that the hosting BaseActivity's presenter looks up by key. Callers set either a
 * DialogKey or a string model key and then call show. onCreate hands that key to a
 * CommonDialogPresenter obtained through ViewModelProvider, which outlives recreation of the
 * fragment, and onCreateDialog resolves the model through it. Button clicks go to the model's
 * callbacks, and each dismissal is reported to the activity presenter.
 */
package com.mitavik.mobile.lingvo.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseView;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

/**
 * Common dialog to display alert with message, optional title and up to 3 buttons.
 * Message, title and buttons are defined by instance of DialogModel,
 * which is obtained from the activity presenter by a dialog key or a model key.
 *
 * It contains no business logic, shows an alert with presenter provided message and buttons.
 * It can be restored directly with passed key or via presenter restoration.
 */
public final class CommonDialogFragment extends DialogFragment implements BaseView {

    /**
     * These fields are only read in onCreate, so setKey or setModelKey must run before the
     * fragment is shown; an instance recreated by the system starts with both fields null.
     */
    public DialogKey dialogKey;
    public String dialogModelKey;
    public CommonDialogPresenter presenter;

    @Override
    public CommonDialogPresenter getPresenter() {
        return presenter;
    }

    @Override
    public Class< ? extends CommonDialogPresenter > getPresenterType() {
        return CommonDialogPresenter.class;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        // The provider is scoped to this fragment, so a recreated fragment gets the same
        // presenter, which still holds the keys copied in an earlier onCreate.
        presenter = new ViewModelProvider( this ).get( getPresenterType() );
        presenter.attachView( this, savedInstanceState );

        // Initialize presenter state before super.onCreate().
        if( dialogModelKey != null ) {
            // Only a non-null field overwrites the presenter, so after recreation, when both
            // fields are null, the retained presenter's keys stand; when both are set, the model
            // key wins.
            presenter.dialogModelKey = dialogModelKey;
        } else if( dialogKey != null ) {
            presenter.dialogKey = dialogKey;
        }

        super.onCreate( savedInstanceState );

        // The bundle holds a non-null string here only when the presenter saved a model key;
        // dialogs opened by DialogKey skip this and rely on the retained presenter.
        if( savedInstanceState != null && savedInstanceState.getString( "KEY_DIALOG_MODEL_KEY" ) != null ) {
            // Restore state saved in onSaveInstanceState().
            getPresenter().onRestoreInstanceState( savedInstanceState );
            // Copied back so that onCreateDialog, which tests the fragment field, takes the
            // model-key path.
            dialogModelKey = presenter.dialogModelKey;
        }
        // Default flag until onCreateDialog applies the model's setting; DialogFragment applies
        // it to the dialog it creates.
        setCancelable(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog( @Nullable Bundle savedInstanceState ) {
        final DialogModel model;
        // A null model key means the dialog was opened by DialogKey; the key is read from the
        // presenter rather than the field, because a recreated fragment's field is null.
        if( dialogModelKey == null ) {
            model = ((BaseActivity)requireActivity()).getPresenter().getDialogModel( getPresenter().dialogKey );
        } else {
            model = ((BaseActivity)requireActivity()).getPresenter().getDialogModel( getPresenter().dialogModelKey );
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( requireActivity() );
        dialogBuilder.setMessage( model.getMessage() );

        dialogBuilder.setCancelable( model.isCancelable() );
        // The fragment's flag is what DialogFragment applies to the dialog it creates, so it
        // replaces the false default set in onCreate; setting the builder flag alone would be
        // overridden.
        setCancelable( model.isCancelable() );
        if( model.hasTitle() ) {
            dialogBuilder.setTitle( model.getTitle() );
        }

        // A button appears only when its label is non-null; each listener just forwards to the
        // model callback, and AlertDialog dismisses itself after the click.
        if( model.hasNegativeButton() ) {
            final DialogModel dialogModel = model;
            dialogBuilder.setNegativeButton( model.getNegativeButtonLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialogModel.onNegativeButtonClick();
                }
            } );
        }

        if( model.hasNeutralButton() ) {
            final DialogModel dialogModel = model;
            dialogBuilder.setNeutralButton( model.getNeutralButtonLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialogModel.onNeutralButtonClick();
                }
            } );
        }

        if( model.hasPositiveButton() ) {
            final DialogModel dialogModel = model;
            dialogBuilder.setPositiveButton( model.getPositiveButtonLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialogModel.onPositiveButtonClick();
                }
            } );
        }
        return dialogBuilder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for button clicks and for cancel alike, so the activity presenter hears of every
        // close.
        super.onDismiss( dialog );
        // Skip notifying the activity presenter when no activity is attached.
        if( getActivity() == null ) {
            return;
        }
        ((BaseActivity)requireActivity()).getPresenter().onDismissDialog();
    }

    @Override
    public void onSaveInstanceState( @NonNull Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Only the model key is written to the bundle; a DialogKey is not saved.
        getPresenter().onSaveInstanceState( outState );
        if( requireActivity().isFinishing() ) {
            return;
        }
        if( requireActivity().isChangingConfigurations() ) {
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so its views exist here; links in a spanned message,
        // such as text loaded by setMessage(resourceId), become tappable only with a movement
        // method set.
        final TextView messageTextView = getDialog().findViewById( android.R.id.message );
        if( messageTextView != null ) {
            messageTextView.setMovementMethod( LinkMovementMethod.getInstance() );
        }
    }

    public void setKey( DialogKey dialogKey ) {
        this.dialogKey = dialogKey;
    }

    public void setModelKey( String dialogModelKey ) {
        this.dialogModelKey = dialogModelKey;
    }

    public void show( BaseActivity activity ) {
        // Every common dialog uses this one fixed tag.
        show( activity.getSupportFragmentManager(), "DIALOG_FRAGMENT_TAG" );
    }

    @Override
    public void applyViewElement( ViewElement aKey, Object aValue ) {}

    @Override
    public void applyViewElement( String aKey, Object aValue ) {}
}
