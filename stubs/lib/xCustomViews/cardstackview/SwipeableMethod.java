package xCustomViews.cardstackview;

/**
 * Small stand-in for the card stack library's SwipeableMethod, written for this app's calls.
 * Only the manual ones let the user drag the top card.
 */
public enum SwipeableMethod {
    AutomaticAndManual, Automatic, Manual, None;

    boolean canSwipeManually() {
        return this == AutomaticAndManual || this == Manual;
    }
}
