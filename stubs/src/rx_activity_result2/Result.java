// Stand-in for RxActivityResult's result (com.github.VictorAlbertos:RxActivityResult), which no registry serves.
package rx_activity_result2;

import android.content.Intent;

/**
 * Holds what one activity result delivered, with the target that asked.
 */
public final class Result<T> {
    private final T targetUI;
    private final int resultCode;
    private final Intent data;

    Result(T targetUI, int resultCode, Intent data) {
        this.targetUI = targetUI;
        this.resultCode = resultCode;
        this.data = data;
    }

    public T targetUI() {
        return targetUI;
    }

    public int resultCode() {
        return resultCode;
    }

    public Intent data() {
        return data;
    }
}
