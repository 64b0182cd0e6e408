/*
 * Combines a text field and a clear button in one LinearLayout inflated from a layout resource.
 * The clear button shows only while there is text, and tapping it empties the field. Every text
 * change is passed to an optional OnTextChangedListener, and the public setters and getters act
 * directly on the inner EditText.
 */
package com.dorleria.jgapp.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorleria.jgapp.R;

public class MyEditText extends LinearLayout {

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    private EditText editText;

    private ImageButton clearButton;
    private OnTextChangedListener listener;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated and added before the findViewById calls below can find the
        // children.
        setContentView(R.layout.view_my_edit_text);

        clearButton = findViewById(R.id.btn_clear);
        editText = findViewById(R.id.et_text);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.length() > 0) {
                    // Emptying the field fires onTextChanged, which hides the button and sends ""
                    // to the listener.
                    editText.setText(null);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE keeps the button's space, so the field does not change width as
                    // text appears and disappears.
                    clearButton.setVisibility(INVISIBLE);
                }
                if (listener != null) {
                    listener.onTextChanged(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setContentView(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With no parent passed, the inflated root gets no layout params, so MATCH_PARENT params
        // are set before adding it.
        View view = inflater.inflate(layoutId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        addView(view);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }
}
