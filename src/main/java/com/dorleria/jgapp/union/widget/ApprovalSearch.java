/*
 * Compound search field that inflates a layout holding an edit text and a clear button, and keeps
 * the button's visibility in step with whether the text is empty. Each text change is also passed
 * as a plain string to an optional listener, which is read at change time and so may be set at any
 * point. The clear button empties the text, which fires the same watcher, so clearing both hides
 * the button and notifies the listener with an empty string.
 */
package com.dorleria.jgapp.union.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorleria.jgapp.R;

public class ApprovalSearch extends LinearLayout {

    private ImageButton clearBtn;
    private EditText editText;
    /**
     * Null until setOnTextChangedListener is called; the watcher checks it before each call.
     */
    private onTextChangedListener listener;

    public ApprovalSearch(Context context) {
        this(context, null);
    }

    public ApprovalSearch(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before the lookups below, because the button and the edit text live
        // in the inflated layout.
        setContentView(R.layout.union_view_approval_search);

        clearBtn = findViewById(R.id.btn_clear);
        editText = findViewById(R.id.et_text);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when the field is already empty, so a tap on an empty field raises no
                // change event.
                if (editText.length() > 0) {
                    editText.setText(null);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the button's space in the layout while it is
                // hidden.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setContentView(int viewId) {
        // Inflated with no parent, so the layout root's own layout params are dropped; the
        // explicit params make the inflated view fill this one.
        View view = LayoutInflater.from(getContext()).inflate(viewId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(view);
    }

    public void setOnTextChangedListener(onTextChangedListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * An empty field gives an empty string.
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Gives callers the inner field for settings not wrapped here.
     */
    public EditText getEditText() {
        return editText;
    }

    public interface onTextChangedListener {
        void onTextChanged(String text);
    }
}
