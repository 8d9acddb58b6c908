/*
 * Adds no behaviour of its own: its three constructors hand their arguments unchanged to
 * CardContainerLayout, which handles everything the card lists set, including setColor(int).
 */
package obvara.consumer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bank-card background: a rounded rectangle in one colour, i.e. CardContainerLayout under the
 * name the card lists use (they call setColor(int) with a colour taken from the bank's icon).
 */
public class RoundRecColorView extends CardContainerLayout {

    public RoundRecColorView(Context context) {
        super(context);
    }

    public RoundRecColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRecColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
