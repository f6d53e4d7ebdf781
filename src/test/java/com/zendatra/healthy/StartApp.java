package com.zendatra.healthy;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric against the backend stand-in, waits for the home tab's first
 * answers, prints what the screen shows and saves target/start-home.png. Run with
 * `mvn -q test -Dtest=StartApp`; surefire does not run it by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startBackend();
        try {
            Activity home = AppHost.launch();
            AppHost.waitFor(() -> AppHost.texts(home.getWindow().getDecorView()).stream()
                    .anyMatch(t -> t.startsWith("特色科室")));
            System.out.println("== " + home.getClass().getName());
            AppHost.texts(home.getWindow().getDecorView()).forEach(System.out::println);
            AppHost.screenshot(home, "target/start-home.png");
            System.out.println("== screenshot: target/start-home.png");
        } finally {
            AppHost.endProcess();
        }
    }
}
