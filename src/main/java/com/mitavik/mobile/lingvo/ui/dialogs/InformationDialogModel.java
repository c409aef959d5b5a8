/*
 * Dialog model for a plain notice. Either constructor fills in the message, from a string resource
 * or from given text, and adds a single positive button with the fixed acknowledgement caption.
 */
package com.mitavik.mobile.lingvo.ui.dialogs;

import com.mitavik.mobile.lingvo.market.R;

public class InformationDialogModel extends DialogModel {

    public InformationDialogModel( int messageId ) {
        super();
        setMessage( messageId );
        setPositiveButton();
    }

    public InformationDialogModel( String message ) {
        super();
        this.message = message;
        setPositiveButton();
    }

    public final void setPositiveButton() {
        // "@string/buttonGotIt" is used as a default caption for info messages.
        super.setPositiveButton( R.string.buttonGotIt );
    }
}
