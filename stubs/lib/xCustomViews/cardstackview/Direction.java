package xCustomViews.cardstackview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Small stand-in for the card stack library's Direction, written for this app's calls:
 * the ways a card can leave the stack.
 */
public enum Direction {
    Left, Right, Top, Bottom;

    public static final List<Direction> HORIZONTAL = Collections.unmodifiableList(Arrays.asList(Left, Right));
    public static final List<Direction> VERTICAL = Collections.unmodifiableList(Arrays.asList(Top, Bottom));
    public static final List<Direction> FREEDOM = Collections.unmodifiableList(Arrays.asList(values()));
}
