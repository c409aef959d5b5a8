package com.mitavik.mobile.lingvo.ui.keyboard;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.ui.base.BaseActivity;

/**
 * Keyboard controller allowing hiding keyboard when needed.
 */
public abstract class KeyboardActivity extends BaseActivity {

    /**
     * Simplifies adding onClickListener to multiple views.
     */
    public final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            handleEditTextActivation( view );
        }
    };

    /**
     * Simplifies adding onFocusChangeListener to multiple views.
     */
    public final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange( View view, boolean hasFocus ) {
            // Only gaining focus counts as an activation. Losing focus is ignored.
            if( hasFocus ) {
                handleEditTextActivation( view );
            }
        }
    };

    /**
     * Tells that keyboard was hidden intentionally.
     *
     * When this is <code>true</code>, next editor field activation selects all text.
     * This field is filled in {@link #hideKeyboardIfShown} and
     * cleaned in {@link #handleEditTextActivation}.
     */
    public boolean keyboardIsHiddenByApplication = false;

    /**
     * Tells that keyboard should still be shown by pending {@link #tryToShowKeyboard(View)} attempts.
     */
    public boolean keyboardWillBeShown = false;

    /**
     * Overwritten on every activation. restoreFocus requests focus on this view.
     */
    public View lastFocusedView = null;

    /**
     * Returns last activated view.
     * @return Last active view.
     */
    @Nullable
    public View getFocusedView(){
        return lastFocusedView;
    }

    @NonNull
    @Override
    public KeyboardPresenter getPresenter() {
        // The activity's presenter must be a KeyboardPresenter, or this cast throws.
        return ( KeyboardPresenter )presenter;
    }

    /**
     * Hides keyboard if it is shown on screen. Doesn't restore keyboard on pause.
     *
     * @param viewToHideInputMethodFor View to hide keyboard for.
     * @return <code>true</code> if keyboard was able to be hidden.
     */
    public boolean hideKeyboardIfShown( View viewToHideInputMethodFor ) {
        // Stops any pending tryToShowKeyboard attempts before hiding.
        keyboardWillBeShown = false;
        return hideKeyboardIfShown( viewToHideInputMethodFor, false );
    }

    /**
     * Restores last activated view focus.
     */
    public void restoreFocus(){
        // Focus is restored only on Android Pie and above.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.P ){
            return;
        }
        if( lastFocusedView == null ){
            return;
        }
        lastFocusedView.requestFocus();
    }

    /**
     * Sets active view on beginning.
     *
     * @param initialViewToFocus View to show
     */
    public void setInitialViewToFocus( View initialViewToFocus ){
        this.lastFocusedView = initialViewToFocus;
    }

    /*
     * Starts listening for edit text focus event
     *
     * @param editText - to start listening
     */
    public void startObservingEditTextToManageKeyboard( EditText editText ) {
        // Replaces any click or focus listener already set on editText.
        editText.setOnClickListener( onClickListener );
        editText.setOnFocusChangeListener( onFocusChangeListener );
    }

    /**
     * Asynchronously tries to show keyboard over given view.
     *
     * @param viewToShow View to show keyboard above it.
     */
    public void tryToShowKeyboard( final View viewToShow ) {
        // The flag is shared, so clearing it stops every scheduled attempt chain at its next run.
        keyboardWillBeShown = true;
        viewToShow.postDelayed( new Runnable() {
            @Override
            public void run() {
                // Cleared by hideKeyboardIfShown or by a successful show, which ends this chain.
                if( !keyboardWillBeShown ) {
                    return;
                }

                InputMethodManager inputMethodManager = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
                if( inputMethodManager == null ) {
                    // Retries after another 50 ms. The chain ends only when showing succeeds or
                    // keyboardWillBeShown is cleared.
                    tryToShowKeyboard( viewToShow );
                    return;
                }

                if( inputMethodManager.showSoftInput( viewToShow, 0 ) ) {
                    // The keyboard is visible again, so the next activation must not select all
                    // text.
                    keyboardIsHiddenByApplication = false;
                    keyboardWillBeShown = false;
                    return;
                }

                tryToShowKeyboard( viewToShow );
            }
        }, 50 );
    }

    /**
     * Hides keyboard if it is shown on screen.
     *
     * @param viewToHideInputMethodFor View to hide keyboard for.
     * @param shouldKeyboardBeRestoredLaterAutomatically Whether keyboard should be restored on resume.
     * @return <code>true</code> if keyboard was able to be hidden.
     */
    public boolean hideKeyboardIfShown( View viewToHideInputMethodFor, boolean shouldKeyboardBeRestoredLaterAutomatically ){
        // getCurrentFocus() may be null. In that case this returns false and leaves
        // toRestoreKeyboard unchanged.
        if( viewToHideInputMethodFor == null ){
            return false;
        }
        InputMethodManager inputMethodManager = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
        if( inputMethodManager == null ) {
            getPresenter().toRestoreKeyboard = false;
            return false;
        }
        // True only when a visible keyboard was actually hidden.
        boolean keyboardWasShownOnHide = inputMethodManager.hideSoftInputFromWindow( viewToHideInputMethodFor.getWindowToken(), 0 );
        // Set even when no keyboard was visible, so the next EditText activation selects all its
        // text.
        keyboardIsHiddenByApplication = true;
        if(shouldKeyboardBeRestoredLaterAutomatically) {
            // On pause, the keyboard is restored at resume only if it was visible at pause time.
            getPresenter().toRestoreKeyboard = keyboardWasShownOnHide;
        } else {
            getPresenter().toRestoreKeyboard = false;
        }
        return keyboardWasShownOnHide;
    }

    public void hideKeyboardOnPauseIfShown(){
        hideKeyboardIfShown( getCurrentFocus(), true );
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboardOnPauseIfShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is restored first, so getCurrentFocus() returns that view when the keyboard is
        // restored below.
        restoreFocus();
        tryToRestoreKeyboardOnResumeIfNeeded();
    }

    public final void tryToRestoreKeyboardIfNeeded() {
        if( !getPresenter().toRestoreKeyboard ){
            return;
        }
        if( getCurrentFocus() == null ){
            //No focused view to restore keyboard to
            return;
        }
        tryToShowKeyboard( getCurrentFocus() );
        // Cleared once the attempt is scheduled. The scheduled chain then depends only on
        // keyboardWillBeShown.
        getPresenter().toRestoreKeyboard = false;
    }

    /**
     * Subclasses may override this to defer or skip the automatic restore on resume.
     */
    public void tryToRestoreKeyboardOnResumeIfNeeded() {
        tryToRestoreKeyboardIfNeeded();
    }

    /**
     * Handles activation of EditText. Selects all text if keyboard hidden programmatically.
     *
     * @param view Activated view.
     */
    public final void handleEditTextActivation( View view ) {
        // When the keyboard was hidden by the application, the view must be an EditText or the
        // cast throws. Attach these listeners to EditText views only.
        lastFocusedView = view;
        if( keyboardIsHiddenByApplication ) {
            EditText editText = ( EditText )view;
            editText.selectAll();
        }
        // Cleared on every activation, so only the first activation after a hide selects all text.
        keyboardIsHiddenByApplication = false;
    }
}
