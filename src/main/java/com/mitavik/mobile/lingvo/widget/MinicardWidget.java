/*
 * Shows one short dictionary card: a heading word, its translation, a sound button and an arrow,
 * with separate waiting and seeking panels. changeStatus swaps the panels: RECOGNIZING shows the
 * waiting panel with a message, SEEKING shows the seeking panel, and VIEWING shows the content.
 * The first call after being hidden also plays an appear animation. Card data comes in through
 * setTranslation, setLanguage and setSoundResource, and updateView pushes it into the views. Taps
 * on the card and on the sound button go to the OnCardRequestListener. Single-pane mode, the
 * default, decides whether the sound button and the percentage text are used.
 */
package com.mitavik.mobile.lingvo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.lingvo.api.EngineHelper;
import com.mitavik.mobile.lingvo.card.OnCardRequestListener;
import com.mitavik.mobile.lingvo.market.R;

public class MinicardWidget extends LinearLayout {

    /**
     * Starts true, so the first changeStatus animates the card in. setHideStatus(true) arms the
     * animation again.
     */
    private boolean _isHided = true;
    public enum STATE{
        RECOGNIZING,
        VIEWING,
        SEEKING
    }

    /**
     * Only recolours the heading for a view that is not the main one. Passing true leaves the
     * current colour as it is rather than restoring a default.
     */
    public void setColor(boolean isMainView){
        if (!isMainView)
            _textHeading.setTextColor(getContext().getResources().getColor(R.color.swipe_menu_item_2));
    }

    /**
     * For example, 42 becomes "42%". Ignored outside single-pane mode.
     */
    public void setProgressBarLevel(int value){
        if(_isSingleMode)
            _progressBarProcent.setText(String.format("%d%%", value));
    }

    /**
     * updateView calls this instead of refreshing the sound icon, and only when the layout has no
     * sound button.
     */
    public interface OnMinicardEventListener{
        public void onMinicardSoundUpdate();
    }

    final private TextView _textHeading;
    private CLanguagePair _language;
    private String        _soundArchive;
    private String        _soundName;
    final private TextView _textTranslated;
    final private ImageButton _sound;
    final private View _contentView ;
    final private View _waitingView ;
    final private View _seekingView;
    private final TextView _waitingText;
    private OnCardRequestListener _onCardRequestListener;
    private final View _arrow;
    private final Context _context;
    private final View _waitingProgressBar;
    private final TextView _progressBarProcent;
    private boolean _isSingleMode = true;
    private OnMinicardEventListener _listener;

    private CShortCard _translation;
    public CShortCard getTranslation() {
        return _translation;
    }
    /**
     * Only stores the card. The views change on the next updateView, setSoundResource or
     * changeStatus(VIEWING).
     */
    public void setTranslation(CShortCard _translation) {
        this._translation = _translation;
    }


	public MinicardWidget(Context context) {
		this(context, null);
	}

    public void setEventListener(OnMinicardEventListener listener){
        _listener = listener;
    }

	public MinicardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
        _context = context;
		LayoutInflater.from(context).inflate(R.layout.widget_minicard, this);

        setClickable(true);
        setFocusable(true);
        setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOpenArticleClick();
                }
            }
        );
        _sound           = (ImageButton)findViewById(R.id.soundButton);
        _textHeading     = (TextView)    findViewById(R.id.textHeading);
		_textTranslated  = (TextView)    findViewById(R.id.textTranslated);
		_contentView     = findViewById(R.id.minicard_content);
		_waitingView     = findViewById(R.id.minicard_wait);
		_waitingText     = (TextView) findViewById(R.id.minicard_waiting_text);
		_seekingView     = findViewById(R.id.minicard_seek);
		_arrow           = findViewById(R.id.imageButtonArrow);
        _waitingProgressBar = findViewById(R.id.progressBarWaiting);
        _progressBarProcent = (TextView) findViewById(R.id.progressBarWaitingText);
	}

    public OnClickListener getOnSoundClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePlaySoundClick();
            }
        };
    }

    /**
     * Only the single-mode branch wires the sound button to play sound; the constructor does not,
     * so sound taps do nothing until setPaneMode(true) is called. Passing false does not remove a
     * listener that is already set.
     */
    public void setPaneMode(boolean isSingleMode){
        _isSingleMode = isSingleMode;
        if(!_isSingleMode){
            _textHeading.setTextColor(getContext().getResources().getColor(R.color.swipe_menu_item_2));
            _waitingProgressBar.setVisibility(INVISIBLE);
        } else
            _sound.setOnClickListener(getOnSoundClickListener());
    }
	
	public void setLanguage(CLanguagePair language)
	{
		_language = language;
	}
	
	public void setSoundResource(String soundArchive, String soundName)
	{
		_soundArchive = soundArchive;
		_soundName = soundName;
		updateView();
	}

    public void setOnCardRequestListener(OnCardRequestListener listener)
    {
        _onCardRequestListener = listener;
    }

    void handleOpenArticleClick()
    {
        // Needs a listener, a card and a language, or the tap does nothing. Only the heading word
        // and the language pair are passed, with null as the third argument.
        if (_onCardRequestListener != null && _translation != null && _language != null)
            _onCardRequestListener.onArticleRequest(_translation.Name, _language, null);
    }
	
	void handlePlaySoundClick()
	{
	    // Requires a card but not a sound archive, so the archive and name may reach the listener
	    // as null.
	    if (_onCardRequestListener != null && _translation != null)
            _onCardRequestListener.onSoundRequest(_soundArchive, _soundName);
	}

    public void updateView()
    {
        if (_translation != null){
            _arrow.setVisibility(VISIBLE);
            setHeadingText(_translation.Name);
            setTranslatedText(_translation.Translation);
        } else
            _arrow.setVisibility(INVISIBLE);

        if(_sound != null)
             _sound.setImageResource(getSoundImageResource());
        else if (_listener != null)
            _listener.onMinicardSoundUpdate();
    }
	
    /**
     * Checks in order: no card gives the disabled icon; a sound that EngineHelper reports as
     * available gives the play icon; a non-empty archive and name without the sound give the
     * download icon; anything else gives the disabled icon.
     */
    public int getSoundImageResource()
    {
        if (_translation == null)
            return R.drawable.ic_sound_light_disabled;
        if (EngineHelper.hasSound(_soundArchive, _soundName))
        	return R.drawable.ic_sound_light;
        else if (!TextUtils.isEmpty(_soundArchive) && !TextUtils.isEmpty(_soundName))
        	return R.drawable.ic_sound_download;
		return R.drawable.ic_sound_light_disabled;
    }
	
	public void setHeadingText(CharSequence text)
	{
		_textHeading.setText(text);
	}
	public String getHeadingText(){
		return _textHeading.getText().toString();
	}
	private  void setTranslatedText(CharSequence text)
	{
		// A null or empty translation shows the "no translation" label, so clear() leaves that
		// label visible.
		if (TextUtils.isEmpty(text))
			_textTranslated.setText(getResources().getString(R.string.label_no_translation));
		else
			_textTranslated.setText(text);
	}

    /**
     * The order matters: _translation is set to null first, so the updateView called from
     * setSoundResource takes the no-card branch and shows the disabled sound icon.
     */
    public void clear()
    {
        _translation = null;
        setHeadingText("");
        setTranslatedText("");
        setSoundResource(null, null);
        _arrow.setVisibility(INVISIBLE);
    }
    
    public void setHideStatus(boolean isHided){
    	_isHided = isHided;
    }
    
    /**
     * True while the waiting panel is shown, which the RECOGNIZING state sets.
     */
    public boolean isRecognizing(){
    	return _waitingView.getVisibility() == VISIBLE;
    }

    public void changeStatus(STATE status, String waitingMessage)
    {
    	// The appear animation plays once per hidden period, whatever the target state.
    	if (_isHided){
    		Animation open_animation = AnimationUtils.loadAnimation(_context, R.anim.minicard_appear_animation);
    		startAnimation(open_animation);
    		_isHided = false;
    	}
    	switch (status) 
    	{
		case RECOGNIZING:
            // Wipes the previous card so its text and sound are gone before the waiting panel
            // shows.
            clear();
            _contentView.setVisibility(GONE);
            _waitingView.setVisibility(VISIBLE);
            _seekingView.setVisibility(GONE);
            _waitingText.setText(waitingMessage);
            if(_isSingleMode){
                _sound.setVisibility(INVISIBLE);
                _waitingProgressBar.setVisibility(VISIBLE);
            }    else
                _waitingProgressBar.setVisibility(INVISIBLE);
			break;
		case SEEKING:
            // Outside single mode, SEEKING changes no panel; only the animation and the redraw
            // happen.
            if(_isSingleMode){
                _contentView.setVisibility(GONE);
                _waitingView.setVisibility(GONE);
                _seekingView.setVisibility(VISIBLE);
                _waitingText.setText("");
                _sound.setImageResource(getSoundImageResource());
                _sound.setVisibility(VISIBLE);
            }
			break;
		case VIEWING:
			_contentView.setVisibility(VISIBLE);
			_waitingView.setVisibility(GONE);
            _seekingView.setVisibility(GONE);
            if(_isSingleMode)
                _sound.setVisibility(VISIBLE);
            // Refreshes the text, arrow and sound icon from the current card once the content
            // panel is visible.
            updateView();
			break;
		}
    	postInvalidate();
    }
}
