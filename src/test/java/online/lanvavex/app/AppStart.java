package online.lanvavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.di.Injector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.backend.StandInServer;

/**
 * Starts the app under Robolectric, its host here, against the stand-in backend on a free port: not a *Test, so
 * plain `mvn test` skips it.
 *   mvn -q test -Dtest=AppStart [-Dapp.activity=FQCN] [-Dapp.click=idName] [-Dapp.png=target/screen.png]
 * Opens the manifest's launcher, follows each screen it goes on to and prints the texts shown; then opens the named
 * activity, if any; app.click clicks a view of the last screen by its id, and the app is followed again. Each screen is saved
 * as a PNG where native graphics work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int screens;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            System.out.println("stand-in backend at " + server.baseUrl());
            // The app is pointed at it as the tech screen does: tech mode on, its address, the config rebuilt.
            UserSettingsRepository settings = Injector.getInstance().provideApplicationComponent().getUserSettingsRepository();
            settings.setIsTechModeEnabled(true);
            settings.setTechBaseUrl(server.baseUrl());
            Injector.getInstance().destroyConfigComponent();

            Context ctx = RuntimeEnvironment.getApplication();
            Activity activity = follow(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
            String name = System.getProperty("app.activity");
            if (name != null) activity = follow(new Intent().setClassName(ctx, name));

            String click = System.getProperty("app.click");
            if (click != null) {
                int id = activity.getResources().getIdentifier(click, "id", ctx.getPackageName());
                System.out.println("--- click " + click);
                activity.findViewById(id).performClick();
                Intent next = nextStarted();
                if (next != null) follow(next); else show(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Opens the screen an intent names, prints it, then each screen it goes on to. */
    private Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null && screens < 8) {
            if (intent.getComponent() == null) {
                System.out.println("--- handed to another app: " + intent.getAction() + " " + intent.getDataString());
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            intent = nextStarted();
            show(activity);
        }
        return activity;
    }

    /** The next screen the app starts, waiting a few seconds for the backend's answers; null when none. */
    private static Intent nextStarted() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) return null;
            Thread.sleep(50);
        }
        return null;
    }

    private void show(Activity activity) {
        screens++;
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName());
        dumpTexts(root, "  ");
        String png = System.getProperty("app.png", "target/screen.png");
        save(root, new File(png.replace(".png", "-" + screens + ".png")));
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    System.out.println("=== dialog " + fragment.getClass().getName());
                    dumpTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), "  ");
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("=== dialog " + dialog.getClass().getName());
            dumpTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void dumpTexts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(indent + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dumpTexts(g.getChildAt(i), indent);
        }
    }

    /** Native graphics draw the screen (x86_64); elsewhere nothing is saved. */
    private static void save(View v, File file) {
        try {
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bmp));
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (saved " + file + ")");
        } catch (Throwable e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }
}
