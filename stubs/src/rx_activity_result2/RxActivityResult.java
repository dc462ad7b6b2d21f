// Stand-in for RxActivityResult (com.github.VictorAlbertos:RxActivityResult), which no registry serves.
// It really starts the activity for a result, through the ActivityResultRegistry of the target's activity,
// and emits that result once, with the target (the activity or fragment that asked) as targetUI().
package rx_activity_result2;

import android.app.Application;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

public final class RxActivityResult {
    private static final AtomicInteger keys = new AtomicInteger();

    private RxActivityResult() {
    }

    /** Nothing to set up: each request registers with the target's own activity. */
    public static void register(Application application) {
    }

    public static <T extends ComponentActivity> Builder<T> on(T activity) {
        return new Builder<>(activity, activity);
    }

    public static <T extends Fragment> Builder<T> on(T fragment) {
        return new Builder<>(fragment, fragment.requireActivity());
    }

    public static final class Builder<T> {
        private final T target;
        private final ComponentActivity activity;

        private Builder(T target, ComponentActivity activity) {
            this.target = target;
            this.activity = activity;
        }

        /** Starts the intent when subscribed, emits its result, then completes. */
        public Observable<Result<T>> startIntent(Intent intent) {
            return Observable.create(emitter -> {
                ActivityResultRegistry registry = activity.getActivityResultRegistry();
                @SuppressWarnings("unchecked")
                ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
                launcher[0] = registry.register("rx_activity_result#" + keys.incrementAndGet(),
                        new ActivityResultContracts.StartActivityForResult(), result -> {
                            launcher[0].unregister();
                            emitter.onNext(new Result<>(target, result.getResultCode(), result.getData()));
                            emitter.onComplete();
                        });
                emitter.setCancellable(() -> launcher[0].unregister());
                launcher[0].launch(intent);
            });
        }
    }
}
