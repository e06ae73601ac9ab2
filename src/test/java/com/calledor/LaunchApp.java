package com.calledor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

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
        grantStartPermissions();
        LaunchActivity launch = open(LaunchActivity.class);
        waitFor(() -> {
            idleFor(1);
            return shadowOf(launch).peekNextStartedActivity() != null;
        });
        Intent next = started(launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // home: the types, then the recommend tab's banners
        show(main, () -> main.findViewById(R.id.lshh_baner_count) != null
                && ((ViewGroup) main.findViewById(R.id.lshh_baner_count)).getChildCount() > 0, "launch.png");
        click(main, R.id.bv_ll_share);
        // share: the platforms, then the first tab's shares
        show(main, () -> main.findViewById(R.id.lse_tv_loading) != null
                && main.findViewById(R.id.lse_tv_loading).getVisibility() == View.GONE
                && !shownShares(main).isEmpty(), "launch-share.png");
    }

    /**
     * Lets the screen fill (its data come, and every image Glide loads into it is in), then prints
     * its view tree and draws it to target/name.
     */
    private static void show(MainActivity main, BooleanSupplier loaded, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        waitFor(() -> {
            idleFor(1);
            return loaded.getAsBoolean() && imagesIn(root);
        });
        print(root, "");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a first drawing starts Glide's cross-fades from the placeholders, which end 300 ms later
        root.draw(new Canvas(bmp));
        idleFor(1);
        root.draw(new Canvas(bmp));
        File file = new File("target/" + name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }

    /** Whether every image Glide was asked to load into a shown view has come (or failed). */
    private static boolean imagesIn(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (v instanceof ImageView && v.getTag() instanceof Request) {
            Request r = (Request) v.getTag();
            if (!r.isComplete() && !r.isFailed()) {
                return false;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!imagesIn(g.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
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
