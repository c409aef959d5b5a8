/*
 * Screen where the user enters a promocode and starts its activation. activate locks the input,
 * shows progress and hands the text to PromocodePresenter. The presenter later delivers
 * ACTIVATION_RESULT through applyViewElement, which either finishes the screen or restores the
 * input. Back is ignored while the presenter reports an activation in process.
 */
package com.mitavik.mobile.lingvo.shop.promocode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.text.SimplifiedTextWatcher;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.base.RestorationAction;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;
import com.mitavik.mobile.lingvo.ui.keyboard.KeyboardActivity;

public final class PromocodeActivity extends KeyboardActivity
{
	public Button activate;
	/**
	 * Set by activate so that a failed activation reopens the keyboard only if it was open before.
	 */
	public boolean keyboardWasShownBeforeActivation = false;
	public ProgressBar progress;
	public EditText promocode;

	@Override
	public void applyViewElement(ViewElement element, Object value)
	{
		if (element == Element.ACTIVATION_RESULT)
		{
			// The value is a Boolean posted by the presenter; success shows a message and closes
			// the screen.
			boolean activationSucceeded = (Boolean) value;
			if (activationSucceeded)
			{
				UserCommunication.getInstance().showMessage(R.string.messageActivationSucceeded);
				finish();
			}
			else
			{
				UserCommunication.getInstance().showMessage(R.string.messageActivationFailed);
				// On failure, every change activate made is undone: the input and button are
				// enabled again and the progress is hidden.
				promocode.setEnabled(true);
				activate.setEnabled(true);
				progress.setVisibility(View.GONE);
				if (keyboardWasShownBeforeActivation)
					tryToShowKeyboard(promocode);
			}
		}
		else
		{
			super.applyViewElement(element, value);
		}
	}

	@Override
	public PromocodePresenter getPresenter()
	{
		return (PromocodePresenter) presenter;
	}

	@Override
	public Class<? extends BaseActivityPresenter> getPresenterType()
	{
		return PromocodePresenter.class;
	}

	@Override
	public RestorationAction getRestorationAction()
	{
		return RestorationAction.KEEP_AS_IS;
	}

	@Override
	public void onBackPressed()
	{
		if (getPresenter().activationIsInProcess())
			return;
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base class may already have finished the activity during its own creation, and in
		// that case view setup is skipped.
		if (isFinishing())
			return;

		setContentView(R.layout.activity_activation);
		setTitle(R.string.titleActivation);
		showUpIcon();

		setupViews();
		// Only on a fresh start is the field prefilled from the intent's EXTRA_TEXT, using an
		// empty string when it is absent; after recreation the text is not overwritten.
		if (savedInstanceState == null)
		{
			String intentPromocode = getIntent().getStringExtra(Intent.EXTRA_TEXT);
			if (intentPromocode == null)
				intentPromocode = "";
			promocode.setText(intentPromocode);
			tryToShowKeyboard(promocode);
		}
	}

	public final void activate()
	{
		// The result of hideKeyboardIfShown records whether the keyboard was visible, and the
		// failure branch reads it again.
		keyboardWasShownBeforeActivation = hideKeyboardIfShown(promocode);
		promocode.setEnabled(false);
		activate.setEnabled(false);
		progress.setVisibility(View.VISIBLE);
		getPresenter().activate(promocode.getText().toString());
	}

	public final void setupViews()
	{
		activate = findViewById(R.id.activate);
		activate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activate();
			}
		});
		progress = findViewById(R.id.progress);

		promocode = findViewById(R.id.promocode);
		promocode.addTextChangedListener(new SimplifiedTextWatcher()
		{
			@Override
			public void onChange(String text)
			{
				// An empty code disables the button and colors it toolIconUniversal, while any
				// text enables it with the accent color.
				activate.setEnabled(!text.isEmpty());
				activate.setTextColor(getResources().getColor(text.isEmpty() ? R.color.toolIconUniversal : R.color.colorAccent));
			}
		});
		promocode.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				// Only the Done action starts activation, and only for a non-empty code. Returning
				// true consumes it, and other actions keep default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					if (promocode.getText().length() > 0)
						activate();
					return true;
				}
				return false;
			}
		});

		setInitialViewToFocus(promocode);
		startObservingEditTextToManageKeyboard(promocode);
	}

	public enum Element implements ViewElement
	{
		ACTIVATION_RESULT
	}
}
