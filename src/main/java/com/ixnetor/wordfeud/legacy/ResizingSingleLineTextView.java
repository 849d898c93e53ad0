/*
 * Single-line read-only text view whose text sizing is handled by an AutoSizer, with emoji
 * rendering added through an EmojiTextViewHelper. The helper updates the transformation method at
 * construction and wraps input filters and the all-caps setting. Layout, size, text and all-caps
 * callbacks run the TextView behaviour first and then forward to the AutoSizer. The sizer calls
 * back through the AutoSizeTarget methods to set the measured size and read the text to fit.
 */
package com.ixnetor.wordfeud.legacy;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji.widget.EmojiTextViewHelper;

import com.ixnetor.wordfeud.ResourceIds;

public class ResizingSingleLineTextView extends AppCompatTextView implements AutoSizer.AutoSizeTarget {
    private final AutoSizer autoSizer;

    private EmojiTextViewHelper emojiHelper;

    /**
     * Lazily created so that overrides such as setFilters, if invoked during the superclass
     * constructor, still find a helper.
     */
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (emojiHelper == null) {
            emojiHelper = new EmojiTextViewHelper(this);
        }
        return emojiHelper;
    }

    public ResizingSingleLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ResizingSingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run after super() so the helper sees the transformation method set from the style.
        getEmojiTextViewHelper().updateTransformationMethod();

        autoSizer = new AutoSizer(this, this, context, attrs, defStyle,
                ResourceIds.ResizingSingleLineTextView,
                0, 2,
                1);
    }

    @Override
    public void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    public CharSequence getTextOrHint(CharSequence text) {
        return text;
    }

    @Override
    public CharSequence getDisplayedText() {
        return getText();
    }

    public float getMinTextSize() {
        return autoSizer.getMinTextSize();
    }

    public TextUtils.TruncateAt getTruncateAt() {
        return autoSizer.getTruncateAt();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Null until the constructor body assigns it, so callbacks fired by the superclass
        // constructor are not forwarded.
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
        // All caps is applied to both the view and the emoji helper before the sizer is told,
        // keeping both in the same mode.
        getEmojiTextViewHelper().setAllCaps(allCaps);

        if (autoSizer != null) {
            autoSizer.setAllCaps(allCaps);
        }
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Filters pass through the emoji helper, so any filter array set later still gets the
        // helper's filters.
        super.setFilters(getEmojiTextViewHelper().getFilters(filters));
    }

    public void setMinTextSize(float minTextSize) {
        autoSizer.setMinTextSize(minTextSize);
    }

    public void setTruncateAt(TextUtils.TruncateAt where) {
        autoSizer.setTruncateAt(where);
    }
}
