/*
 * Drives the app one screen at a time. Each activity is built and taken through setup, then its
 * view tree is printed and drawn. The main looper is advanced in 10 ms steps until the activity
 * starts another one, whose intent becomes the next screen. The run ends after ten screens, when
 * the launcher has no launch intent, or when a screen starts nothing in time.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The README's start command (a run, not a test): starts the stand-in servers, launches the
 * launcher activity, follows each activity it starts, prints the texts and controls of each
 * screen and saves a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        testsupport.TestSupport.startServers();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cap of ten screens stops the run even if the app keeps starting activities; a null
        // intent ends it sooner.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(resolve(intent), intent).setup().get();
            show(screen, activity);
            // The screen moves on by itself (the splash once the SDK is ready and its ad has
            // closed) or stays; the main looper's clock runs with real time.
            for (int i = 0; i < 1000 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                // Each of the at most 1000 rounds also sleeps 10 ms, so a screen gets about ten
                // seconds of real time before the run gives up on it.
                Thread.sleep(10);
            }
            // getNextStartedActivity also consumes the intent; if the screen started nothing, it
            // returns null and the outer loop stops.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component, so the intent must be explicit; an
        // intent without a component fails here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== screen " + screen + ": " + name);
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The decor view is measured and laid out at exactly 720 by 1280 pixels, the bitmap's
        // size, so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-" + name + ".png");
        // Creates target/screens when needed; the leading screen number keeps the files in run
        // order, so screen 2 of an activity named Main becomes 2-Main.png.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void print(View view, String indent) {
        // A view that is not visible cuts off its whole subtree, so children of a hidden layout
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views and clickable views are listed, all at one indent; layouts are walked
        // but not printed.
        if (view instanceof TextView || view.isClickable()) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + text + (view.isClickable() ? " [control]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
