package com.calledor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README's run command, `mvn -B test -Dtest=LaunchApp`): the server replacement
 * runs, the splash is launched with its permissions granted and reaches the main screen, whose
 * view tree is printed and drawn to target/launch.png, then the share tab's to
 * target/launch-share.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppCase {

    @Test
    public void launch() throws Exception {
        System.out.println("server replacement at " + SERVER.base());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        waitFor(() -> {
            idleFor(1);
            return shadowOf(launch).peekNextStartedActivity() != null;
        });
        Intent next = started(launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        show(main, "launch.png");
        main.findViewById(R.id.bv_ll_share).performClick();
        show(main, "launch-share.png");
    }

    /** Lets the screen fill, then prints its view tree and draws it to target/name. */
    private static void show(MainActivity main, String name) throws Exception {
        for (int i = 0; i < 30; i++) {
            idleFor(1);
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        print(root, "");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File file = new File("target/" + name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            // a generated id has no name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
