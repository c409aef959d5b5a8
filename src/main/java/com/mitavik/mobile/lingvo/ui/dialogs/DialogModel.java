package com.mitavik.mobile.lingvo.ui.dialogs;

import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.application.LingvoApplication;

/**
 * Class to represent model for a dialog.
 * Contains message, optional title and up to 3 buttons with captions.
 * Methods <code>on*ButtonClick</code> are executed when this button is clicked.
 */
public class DialogModel {

    /**
     * Subclasses assign message directly for plain strings and bypass the resource setters.
     */
    public CharSequence message;
    public String negativeButtonLabel;
    public String neutralButtonLabel;
    public String positiveButtonLabel;
    public String title;
    /**
     * onCreateDialog passes this to the builder. There is no setter back to false.
     */
    public boolean isCancelable = false;

    public DialogModel() {}

    /**
     * Allows dialog to be canceled.
     *
     * Not cancelable by default.
     *
     * @return Itself.
     */
    public DialogModel setCancelable() {
        // Chainable, like the other setters: new Model().setMessage(id).setCancelable().
        isCancelable = true;
        return this;
    }

    /**
     * Sets dialog message with resource identifier, matches other setters.
     *
     * @param resourceId ID of message to display.
     * @return Itself.
     */
    public final DialogModel setMessage( int resourceId ) {
        // getText keeps any styling spans from the resource, unlike getString used for labels.
        // Those spans include links that the fragment makes clickable.
        message = LingvoApplication.getContext().getText( resourceId );
        return this;
    }

    /**
     * Sets dialog's negative button label.
     * This button will dismiss dialog on click.
     *
     * @param labelId Label to display on button.
     * @return Itself.
     */
    public final DialogModel setNegativeButton( int labelId ) {
        // Resolved once with the application context. A later locale change does not update the
        // stored label.
        this.negativeButtonLabel = LingvoApplication.getContext().getString( labelId );
        return this;
    }

    /**
     * Sets dialog's neutral button label.
     * This button will dismiss dialog on click.
     *
     * @param labelId Label to display on button.
     * @return Itself.
     */
    public final DialogModel setNeutralButton( int labelId ) {
        this.neutralButtonLabel = LingvoApplication.getContext().getString( labelId );
        return this;
    }

    /**
     * Sets dialog's positive button label.
     * This button will dismiss dialog on click.
     *
     * @param labelId Label to display on button.
     * @return Itself.
     */
    public final DialogModel setPositiveButton( int labelId ) {
        this.positiveButtonLabel = LingvoApplication.getContext().getString( labelId );
        return this;
    }

    /**
     * Sets dialog's title with resource identifier. Matches other setters. L11n-friendly.
     *
     * @param resourceId ID of title to display.
     * @return Itself.
     */
    public final DialogModel setTitle( int resourceId ) {
        this.title = LingvoApplication.getContext().getString( resourceId );
        return this;
    }

    /**
     * Returns value on message dialog should display.
     *
     * @return Dialog message as <code>CharSequence</code>. <code>null</code> if no message was set.
     */
    @Nullable
    public final CharSequence getMessage() {
        return message;
    }

    /**
     * Returns label on negative button.
     *
     * @return Negative button label.
     */
    @Nullable
    public final String getNegativeButtonLabel() {
        return negativeButtonLabel;
    }

    /**
     * Returns label on neutral button.
     *
     * @return Neutral button label.
     */
    @Nullable
    public final String getNeutralButtonLabel() {
        return neutralButtonLabel;
    }

    /**
     * Returns label on positive button.
     *
     * @return Positive button label.
     */
    @Nullable
    public final String getPositiveButtonLabel() {
        return positiveButtonLabel;
    }

    /**
     * Returns value on title dialog should display.
     *
     * @return Dialog title. <code>null</code> if no title is to be displayed.
     */
    @Nullable
    public final String getTitle() {
        return title;
    }

    /**
     * Checks if this model has negative button on it.
     *
     * @return <code>true</code> if this model has negative button assigned.
     */
    public final boolean hasNegativeButton() {
        // A button is added exactly when its label is non-null. The same rule applies to the
        // neutral and positive buttons and to the title.
        return ( negativeButtonLabel != null );
    }

    /**
     * Checks if this model has neutral button on it.
     *
     * @return <code>true</code> if this model has neutral button assigned.
     */
    public final boolean hasNeutralButton() {
        return ( neutralButtonLabel != null );
    }

    /**
     * Checks if this model has positive button on it.
     *
     * @return <code>true</code> if this model has positive button assigned.
     */
    public final boolean hasPositiveButton() {
        return ( positiveButtonLabel != null );
    }

    /**
     * Checks if this model has title assigned to it.
     *
     * @return <code>true</code> if this model has title assigned.
     */
    public final boolean hasTitle() {
        return ( title != null );
    }

    /**
     * Retrieves state of model: if it can be canceled or can be completed with one of buttons only.
     *
     * @return <code>true</code> if the dialog is cancelable.
     */
    public final boolean isCancelable() {
        return isCancelable;
    }

    /**
     * Called when negative button in dialog is clicked.
     */
    public void onNegativeButtonClick() {}

    /**
     * Called when neutral button in dialog is clicked.
     */
    public void onNeutralButtonClick() {}

    /**
     * Called when positive button in dialog is clicked.
     */
    public void onPositiveButtonClick() {}
}
