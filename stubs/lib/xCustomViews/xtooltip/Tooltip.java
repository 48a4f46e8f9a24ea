/*
 * Builds a PopupWindow around a padded white-on-dark TextView; show() measures it against the root
 * view's width, centres it on the anchor and places it above or below, clamped to non-negative
 * coordinates, and a touch-down or outside touch dismisses it.
 */
package xCustomViews.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small stand-in for the xtooltip library's Tooltip, written for this app's calls:
 * a popup with a text above or below its anchor view, dismissed on any touch.
 */
public class Tooltip {

    public enum Gravity {
        TOP, BOTTOM
    }

    private final View anchor;
    private final Gravity gravity;
    private final PopupWindow popup;

    public Tooltip(View anchor, Gravity gravity, String text) {
        this.anchor = anchor;
        this.gravity = gravity;
        Context context = anchor.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(6 * density);
        textView.setBackground(background);

        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    public void show() {
        View content = popup.getContentView();
        int width = anchor.getRootView().getWidth();
        content.measure(View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0,
                width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = Math.max(0, location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2);
        int y = gravity == Gravity.TOP ? location[1] - content.getMeasuredHeight() : location[1] + anchor.getHeight();
        popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, Math.max(0, y));
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
