/*
 * Builds its two children in code rather than from a layout. The text box takes all the free
 * width, with width 0 and weight 1, and the clear button sits to its right. A text watcher shows
 * the clear button only while there is text, and passes each change to the single listener. The
 * clear button and setText both edit the text box, so they fire the watcher as typing does.
 */
package com.dorleria.jgapp.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Search field: a one-line text box with a clear button; tells its listener each text change.
 */
public class MySearchView extends LinearLayout {

    public interface onTextChangedListener {
        void onTextChanged(String text);
    }

    private final EditText editText;
    private final ImageButton clearButton;
    /**
     * Holds one listener only; setting another replaces it, and null stops forwarding.
     */
    private onTextChangedListener listener;

    public MySearchView(Context context) {
        this(context, null);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("搜索");
        // This only changes the keyboard's action key; callers can handle the action through
        // getEditText.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackground(null);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackground(null);
        // INVISIBLE rather than GONE keeps the button's width reserved, so the text box does not
        // resize when text appears.
        clearButton.setVisibility(INVISIBLE);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Setting null text empties the field, which fires the watcher with an empty string, so
        // the listener hears about the clear and the button hides itself.
        clearButton.setOnClickListener(v -> editText.setText(null));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "a" shows the button; deleting it back to length 0 hides it
                // again.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setOnTextChangedListener(onTextChangedListener listener) {
        this.listener = listener;
    }
}
