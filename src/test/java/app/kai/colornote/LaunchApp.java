/*
 * Launches the app the way a home-screen launcher would, then saves a PNG of the first screen and
 * of the screen it moves on to. The launcher entry is resolved from the package manager rather
 * than named in code. The main looper is then advanced in fixed steps of fake time. Each advance
 * lets posted work run, including the countdown on the first screen. The intent that the countdown
 * records is checked before the second activity is built from it.
 */
package app.kai.colornote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.kai.colornote.Activitys.MainActivity;

/**
 * The start: runs the app in its host, Robolectric, as a phone's launcher would (README: the start command).
 * Starts WelcomeActivity from the MAIN/LAUNCHER intent, lets its countdown run into MainActivity and writes
 * target/screen-welcome.png and target/screen-main.png. Not part of the ordinary test run (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers MAIN/LAUNCHER for this package; if the manifest
        // declares none, get(0) throws before anything is built.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Loading the class by the resolved name means the launcher entry, not this code, decides
        // which activity starts.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(cls, launcher).setup().get();
        // The 300 ms lets the first frame's posted work run before the picture is taken, but stays
        // well short of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screenshot(welcome, "target/screen-welcome.png");

        // Three seconds of fake time must cover the whole countdown; with a shorter wait no
        // activity has been started yet and the check below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric only records the started intent and does not launch it, so the second
        // activity is built by hand from that same intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the countdown did not open MainActivity: " + next);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot(main, "target/screen-main.png");
    }

    /**
     * No real window lays out the decor view here, so it is measured and laid out at full display
     * size before drawing. Native graphics mode makes the drawing produce real pixels.
     */
    private static void screenshot(Activity activity, String path) throws Exception {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist under the working directory.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
