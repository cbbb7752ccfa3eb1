package com.dorrovan.scanner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Starts MainActivity as the launcher does and reads what it shows. */
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected MainActivity launch(Intent intent) {
        intent.setClassName("com.dorrovan.scanner", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** Waits for the app's two worker threads, then runs what they posted to the main thread. */
    protected void settle(MainActivity activity) throws Exception {
        for (int i = 0; i < 3; i++) {
            drain(activity.backgroundExecutor);
            drain(activity.networkExecutor);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void drain(ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    @After
    public void closeActivity() {
        if (controller != null) controller.pause().stop().destroy();
    }
}
