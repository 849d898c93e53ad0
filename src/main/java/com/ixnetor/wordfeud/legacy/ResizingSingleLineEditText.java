/*
 * Single-line editable text field whose text sizing is handled by an AutoSizer, with emoji support
 * added by wrapping its key listener and input connection in an EmojiEditTextHelper. Measure,
 * size, text and all-caps callbacks first run the normal EditText behaviour and then forward the
 * same arguments to the AutoSizer. The sizer reaches back into the view through the AutoSizeTarget
 * methods to set the measured size and read the text to fit, which falls back to the hint while
 * the field is empty.
 */
package com.ixnetor.wordfeud.legacy;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.emoji.widget.EmojiEditTextHelper;

import com.ixnetor.wordfeud.ResourceIds;

public class ResizingSingleLineEditText extends AppCompatEditText implements AutoSizer.AutoSizeTarget {
    private final AutoSizer autoSizer;

    private EmojiEditTextHelper emojiHelper;

    /**
     * Created on first use rather than in the constructor, so any override that runs before the
     * constructor body still gets a helper instead of a null field.
     */
    private EmojiEditTextHelper getEmojiEditTextHelper() {
        if (emojiHelper == null) {
            emojiHelper = new EmojiEditTextHelper(this);
        }
        return emojiHelper;
    }

    public ResizingSingleLineEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ResizingSingleLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs after super(), so the key listener installed by the EditText style is the one
        // handed to the emoji helper.
        setKeyListener(getEmojiEditTextHelper().getKeyListener(getKeyListener()));

        // The view is passed both as the view to size and as its AutoSizeTarget; size settings are
        // read from attrs and defStyle under the ResizingSingleLineEditText styleable.
        autoSizer = new AutoSizer(this, this, context, attrs, defStyle,
                ResourceIds.ResizingSingleLineEditText,
                0, 2,
                1);
    }

    @Override
    public void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    public CharSequence getTextOrHint(CharSequence text) {
        if (text == null || text.length() <= 0) {
            return getHint();
        }
        return text;
    }

    @Override
    public CharSequence getDisplayedText() {
        if (getText().toString().length() == 0) {
            return getHint();
        } else {
            return getText();
        }
    }

    public float getMinTextSize() {
        return autoSizer.getMinTextSize();
    }

    public TextUtils.TruncateAt getTruncateAt() {
        return autoSizer.getTruncateAt();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        // The base connection is created first and then handed to the emoji helper, which returns
        // the connection actually given to the input method.
        return getEmojiEditTextHelper().onCreateInputConnection(ic, editorInfo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The superclass constructor can trigger these callbacks before autoSizer is assigned, so
        // each forward is skipped while the field is still null.
        if (autoSizer != null) {
            autoSizer.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (autoSizer != null) {
            autoSizer.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (autoSizer != null) {
            autoSizer.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);

        if (autoSizer != null) {
            autoSizer.setAllCaps(allCaps);
        }
    }

    @Override
    public void setKeyListener(KeyListener key) {
        // Every listener set from outside also passes through the emoji helper before reaching
        // EditText.
        key = getEmojiEditTextHelper().getKeyListener(key);
        super.setKeyListener(key);
    }

    public void setMinTextSize(float minTextSize) {
        autoSizer.setMinTextSize(minTextSize);
    }

    public void setTruncateAt(TextUtils.TruncateAt where) {
        autoSizer.setTruncateAt(where);
    }
}
