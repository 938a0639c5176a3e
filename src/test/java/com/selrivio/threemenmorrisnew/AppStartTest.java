/*
 * Boots the app the way the launcher does, under Robolectric with native graphics on a 360x640 dp
 * xhdpi screen. It builds the activity named by the package's launch intent, advances the main
 * looper past the splash delay, and checks that the splash started HomeActivity and is finishing.
 * The home activity is then built from that started intent. Its shown texts are collected from the
 * decor view tree, and the four menu labels are asserted. The view is drawn to a PNG whose path
 * the "screenshot" system property can override.
 */
package com.selrivio.threemenmorrisnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the manifest's launcher activity, its splash timer, then the
 * home menu. Prints the menu's visible texts and saves a screenshot (target/home-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensHomeMenuAfterSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the manifest's launcher activity, and its class is loaded
        // by name, so the test follows whatever activity the manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // 2100 ms of looper time must cover the splash's delayed start; if it runs short,
        // getNextStartedActivity returns null and the next line fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent so its extras match a real launch; the 600 ms idle
        // then runs the home screen's posted work before the views are read.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View root = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectVisibleTexts(root, texts);
        System.out.println("Home screen: " + texts);
        assertTrue(texts.containsAll(List.of("SINGLE PLAYER", "MULTI PLAYER", "MORE GAMES", "BLUETOOTH")));

        // The bitmap takes the decor view's laid-out size, so the image has the configured
        // screen's dimensions.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/home-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk in child order. A view that isn't shown, because it or an ancestor is
     * hidden, is skipped along with its whole subtree. Every non-empty TextView adds its text, and
     * that includes buttons, since Button extends TextView.
     */
    private static void collectVisibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectVisibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
