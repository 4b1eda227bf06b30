package com.miverio.photoanimationeffects;

import static com.miverio.photoanimationeffects.TestSupport.*;

import android.content.Intent;
import android.widget.ImageView;

import com.miverio.photoanimationeffects.connection.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the app the way its launcher does, in Robolectric (its host here): the content-server
 * stand-in up, storage granted, SplashScreen through to MainActivity; then prints the main screen.
 * Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        reset();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = nextStarted(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Utils.effects.size() > 4 && !Utils.update_Apps.isEmpty();
            }
        });
        StringBuilder screen = new StringBuilder("SplashScreen -> " + next.getComponent().getShortClassName() + "\n");
        screen.append("Main screen of ").append(main.getString(R.string.app_name)).append("\n  buttons:");
        for (int id : new int[]{R.id.create_image, R.id.album_image, R.id.effects_image, R.id.moreapps_image}) {
            screen.append(" [").append(((ImageView) main.findViewById(id)).getContentDescription()).append("]");
        }
        screen.append("\n  effects: ").append(Utils.effects.size()).append(" (4 built in, ")
                .append(Utils.effects.size() - 4).append(" from the content server)\n  promoted apps:");
        for (App app : MainActivity.promotedApps) {
            screen.append(" ").append(app.getAppName()).append(";");
        }
        screen.append("\n  promoted apps not installed: ").append(Utils.update_Apps.size());
        System.out.println(screen);
    }
}
