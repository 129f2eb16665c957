package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.ApiServer;

/** The app's start from its launcher. */
@RunWith(AppTestRunner.class)
public class StartTest {
    @Before
    public void standIns() throws Exception {
        ApiServer.start().reset();
        AppDriver.bindServices();
    }

    @Test
    public void firstRunOpensLanguageChoice() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = AppDriver.nextStarted();
        assertNotNull(next);
        assertEquals(LanguageChoiceActivity.class.getName(), next.getComponent().getClassName());
    }
}
