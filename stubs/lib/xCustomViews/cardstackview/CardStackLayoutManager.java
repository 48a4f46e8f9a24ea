/*
 * Lays out only the top card and the one beneath it, both full size in the same place, while the
 * library's manager lays out as many cards as its visible count, three by default.
 */
package xCustomViews.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Small stand-in for the card stack library's CardStackLayoutManager, written for this app's calls.
 * Lays out the card at the top position filling the view, with the next card beneath it. The
 * RecyclerView's drag scrolling moves (and tilts) the top card; when the drag ends past the
 * threshold the card is swiped and the top position advances by one, else it snaps back.
 * Once every card is gone the stack stays empty until the adapter's data set changes, which
 * starts it again from the first card.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    /** Share of the view's width (or height) a card must be dragged to be swiped. */
    private static final float SWIPE_THRESHOLD = 0.3f;

    private CardStackListener listener;
    private Interpolator overlayInterpolator = new LinearInterpolator();
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;

    private int topPosition = 0;
    private int appearedPosition = RecyclerView.NO_POSITION;
    private float dragX, dragY;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    public void setOnCardStackListener(CardStackListener listener) {
        this.listener = listener;
    }

    /** Kept for the callers; the cards here have no overlay. */
    public void setOverlayInterpolator(Interpolator interpolator) {
        this.overlayInterpolator = interpolator;
    }

    /**
     * Any value is stored here; the library's setMaxDegree throws IllegalArgumentException for
     * values outside -90 to 90.
     */
    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (topPosition >= count) {
            return;
        }
        if (topPosition + 1 < count) {
            layoutCard(recycler, topPosition + 1);
        }
        View top = layoutCard(recycler, topPosition);
        moveTopCard(top);
        if (appearedPosition != topPosition && listener != null) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    private View layoutCard(RecyclerView.Recycler recycler, int position) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
        int height = getHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
        layoutDecoratedWithMargins(view, getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        return view;
    }

    private void moveTopCard(View top) {
        top.setTranslationX(dragX);
        top.setTranslationY(dragY);
        float share = getWidth() == 0 ? 0f : Math.max(-1f, Math.min(1f, dragX / getWidth()));
        top.setRotation(maxDegree * share);
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && swipeableMethod.canSwipeManually() && topPosition < getItemCount();
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && swipeableMethod.canSwipeManually() && topPosition < getItemCount();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return drag(-dx, 0) ? dx : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return drag(0, -dy) ? dy : 0;
    }

    private boolean drag(float x, float y) {
        View top = findViewByPosition(topPosition);
        if (top == null) {
            return false;
        }
        dragX += x;
        dragY += y;
        moveTopCard(top);
        if (listener != null) {
            listener.onCardDragging(dragDirection(), dragRatio());
        }
        return true;
    }

    private Direction dragDirection() {
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    /** How far the drag is towards the swipe threshold, from 0 to 1. */
    private float dragRatio() {
        float x = getWidth() == 0 ? 0f : Math.abs(dragX) / (getWidth() * SWIPE_THRESHOLD);
        float y = getHeight() == 0 ? 0f : Math.abs(dragY) / (getHeight() * SWIPE_THRESHOLD);
        return Math.min(1f, Math.max(x, y));
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || (dragX == 0f && dragY == 0f)) {
            return;
        }
        View top = findViewByPosition(topPosition);
        Direction direction = dragDirection();
        boolean swiped = top != null && dragRatio() >= 1f && directions.contains(direction);
        dragX = 0f;
        dragY = 0f;
        if (swiped) {
            int position = topPosition;
            topPosition++;
            if (listener != null) {
                listener.onCardDisappeared(top, position);
                listener.onCardSwiped(direction);
            }
        } else {
            if (top != null) {
                moveTopCard(top);
            }
            if (listener != null) {
                listener.onCardCanceled();
            }
        }
        requestLayout();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        restart();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        restart();
    }

    private void restart() {
        topPosition = 0;
        appearedPosition = RecyclerView.NO_POSITION;
        dragX = 0f;
        dragY = 0f;
    }
}
