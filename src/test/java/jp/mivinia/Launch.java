/*
 * Walks the app through a first run in one Robolectric session, starting at the splash screen and
 * following each activity it starts, up to eight screens. Each step waits for pending work, saves
 * a screenshot and prints the screen's visible text, performs the first-run action for that
 * screen's type, then launches the next activity that was started. The walk ends when a screen
 * starts nothing. Screenshots go to screens/ under the build directory, named by step and activity
 * class.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app from its launcher with the web API stand-in
 * running, follows a first run from screen to screen, and shows what each screen holds.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // The server and service bindings are set up before any activity is built, so the first
        // screen's setup already has them.
        stubs.ApiServer.start();
        AppDriver.bindServices();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of eight ends the walk even if screens keep starting one another; a null next
        // intent ends it sooner.
        for (int step = 0; screen != null && step < 8; step++) {
            AppDriver.settle();
            show(step, screen);
            act(screen);
            Intent next = AppDriver.nextStarted();
            screen = next == null ? null : AppDriver.launch(next);
        }
    }

    /** What a first-run user does on each screen. */
    private static void act(Activity screen) {
        if (screen instanceof LanguageChoiceActivity) {
            screen.findViewById(R.id.buttonEnglish).performClick();
        } else if (screen instanceof UserPolicyActivity) {
            WebView page = (WebView) screen.findViewById(R.id.webview_fragment);
            // The page-finished callback is called by hand through the shadow's client, because
            // Robolectric's WebView loads nothing; the agree button is waited for, not clicked at
            // once.
            shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
            AppDriver.until(() -> screen.findViewById(R.id.buttonAgree).getVisibility() == View.VISIBLE);
            screen.findViewById(R.id.buttonAgree).performClick();
        } else if (screen instanceof TutorialActivity) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
            // Moves to the last page first, because the button is looked up only among visible
            // views.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            AppDriver.settle();
            AppDriver.visible(pager, R.id.imagebutton).performClick();
        }
    }

    /** The build directory (target/, or the one given with -Dbuild.dir): the parent of test-classes/. */
    private static File buildDir() throws Exception {
        // Four parents up from the class file: mivinia, jp, test-classes, then the build directory
        // itself.
        return new File(Launch.class.getResource("Launch.class").toURI()).getParentFile().getParentFile()
                .getParentFile().getParentFile();
    }

    private static void show(int step, Activity screen) throws Exception {
        // For example, step 0 on SplashActivity is saved as screens/0-SplashActivity.png.
        File png = new File(buildDir(), "screens/" + step + "-" + screen.getClass().getSimpleName() + ".png");
        AppDriver.screenshot(screen, png);
        System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
        System.out.println(AppDriver.visibleText(screen.getWindow().getDecorView()));
    }
}
