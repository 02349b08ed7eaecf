package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;

public class ChatButton extends RippleButton {
	/**
	 * Each state is matched exactly in setDisplayState; the values are not combined.
	 */
	public static final int STATE_KEYBORD = 1;
	public static final int STATE_RECORD = 1<<1;
	public static final int STATE_SEND = 3;
	
	private int state;

	/**
	 * Instantiates a new chat button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public ChatButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Instantiates a new chat button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public ChatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Instantiates a new chat button.
	 *
	 * @param context the context
	 */
	public ChatButton(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// A new button starts in record state, showing the voice background.
		setDisplayState(STATE_RECORD);
	}
	
	public int getDisplayState() {
		return state;
	}
	
	/**
	 * Any value is stored, but only the three known states change text and background. Other
	 * values keep the current look.
	 */
	public void setDisplayState(int state) {
		this.state = state;
		switch (state) {
		case STATE_KEYBORD:
			setText("");
			setBackgroundResource(R.drawable.btn_chat_keyboard);
			break;
		case STATE_RECORD:
			setText("");
			setBackgroundResource(R.drawable.btn_chat_voice);
			break;
		case STATE_SEND:
			// Send is the only state that shows text.
			setText(R.string.chat_send);
			setBackgroundResource(R.drawable.btn_chat_send);
			break;
		default:
			break;
		}
		
	}
	
}
