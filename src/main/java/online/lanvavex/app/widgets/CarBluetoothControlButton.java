/*
 * setState stores the state and picks the button's text and colour from two arrays indexed by it.
 * At 0 it hides the button instead. Both constructors start in state 0.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import online.lanvavex.app.R;

/**
 * The car's Bluetooth key button. State 0: no key (hidden), 1: not connected, 2: connecting,
 * 3: the car answered.
 */
public class CarBluetoothControlButton extends AppCompatTextView {
    /**
     * The arrays are indexed by state, so state must be 0 to 3. Entry 0 is never read because
     * state 0 only hides the button.
     */
    private static final int[] TEXTS = {0, R.string.car_bluetooth_disconnected, R.string.car_bluetooth_connecting, R.string.car_bluetooth_ready};
    private static final int[] COLOURS = {0, R.color.car_bluetooth_disconnected, R.color.car_bluetooth_connecting, R.color.car_bluetooth_ready};

    private int state;

    public CarBluetoothControlButton(Context context) {
        this(context, null);
    }

    public CarBluetoothControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button starts hidden until a caller sets a nonzero state.
        setState(0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        // At 0, the text and colour keep their old values; the next nonzero state sets both again.
        if (state != 0) {
            setText(TEXTS[state]);
            setBackgroundColor(ContextCompat.getColor(getContext(), COLOURS[state]));
        }
    }
}
