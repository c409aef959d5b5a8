package com.mitavik.mobile.lingvo.ui.dialogs;

import com.mitavik.mobile.lingvo.market.R;

/**
 * Describes question dialog. Has predefined positive and negative buttons.
 */
public class QuestionDialogModel extends DialogModel {

    /**
     * The message stays null until a subclass or caller sets it.
     */
    public QuestionDialogModel() {
        super();
        setupButtons();
    }

    public QuestionDialogModel( int messageId ) {
        super();
        setMessage( messageId );
        setupButtons();
    }

    public QuestionDialogModel( String message ) {
        super();
        this.message = message;
        setupButtons();
    }

    /**
     * Callers can still replace either caption afterwards with setNegativeButton or
     * setPositiveButton.
     */
    public final void setupButtons() {
        // "@string/buttonNo" and "@string/buttonYes" are used as default captions negative and positive buttons.
        // For other cases use InformationDialogModel.
        super.setNegativeButton( R.string.buttonNo );
        super.setPositiveButton( R.string.buttonYes );
    }
}
