package xCustomViews.cardstackview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Small stand-in for the card stack library's CardStackView, written for this app's calls:
 * a RecyclerView meant to be driven by a {@link CardStackLayoutManager}, which turns the
 * RecyclerView's own drag scrolling into moving the top card.
 */
public class CardStackView extends RecyclerView {

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemAnimator(null);
    }
}
