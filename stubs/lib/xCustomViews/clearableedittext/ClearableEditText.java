package xCustomViews.clearableedittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Small stand-in for the clearable edit text library's ClearableEditText, written for this app's calls:
 * an EditText that shows a clear icon at its end while it has focus and text; touching the icon
 * empties the text.
 */
public class ClearableEditText extends AppCompatEditText {
    private Drawable clearIcon;
    private Drawable endDrawable;
    private boolean ready;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (clearIcon != null) {
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            clearIcon.setBounds(0, 0, size, size);
        }
        endDrawable = getCompoundDrawablesRelative()[2];
        ready = true;
        updateClearIcon();
    }

    private boolean isClearIconShown() {
        return clearIcon != null && getCompoundDrawablesRelative()[2] == clearIcon;
    }

    private void updateClearIcon() {
        if (!ready) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        if (show == isClearIconShown()) {
            return;
        }
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearIcon : endDrawable, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearIconShown() && isOnClearIcon(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearIcon(MotionEvent event) {
        int iconWidth = clearIcon.getBounds().width() + getCompoundDrawablePadding();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return event.getX() <= getPaddingLeft() + iconWidth;
        }
        return event.getX() >= getWidth() - getPaddingRight() - iconWidth;
    }
}
