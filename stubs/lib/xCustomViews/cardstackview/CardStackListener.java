package xCustomViews.cardstackview;

import android.view.View;

/**
 * Small stand-in for the card stack library's CardStackListener, written for this app's calls.
 */
public interface CardStackListener {
    /** The top card is being dragged towards direction; ratio runs from 0 to 1 (the swipe threshold). */
    void onCardDragging(Direction direction, float ratio);

    void onCardSwiped(Direction direction);

    void onCardRewound();

    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
