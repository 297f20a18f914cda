package com.renvivex.sports.draftkit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (not a test: Surefire's default includes skip this name). Starts the replacement API server on
 * 127.0.0.1, launches the manifest's launcher activity as Android would, with Robolectric doing the host's part, runs
 * the main looper for -Ddraftkit.seconds (default 20), then prints the texts on the screen and writes
 * target/draftkit-screen.png (or -Ddraftkit.screen).
 *
 *   mvn -q test -Dtest=DraftKitStart [-Ddraftkit.seconds=30]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DraftKitStart {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.withServer();
        host.launch();
        host.run(Long.getLong("draftkit.seconds", 20) * 1000);

        Activity top = host.top();
        System.out.println("Screen: " + (top == null ? "none" : top.getClass().getSimpleName()));
        for (String text : host.screenTexts()) {
            System.out.println("  " + text);
        }
        if (top != null) {
            View decor = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                        (bitmap.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            File png = new File(System.getProperty("draftkit.screen", "target/draftkit-screen.png"));
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getPath());
        }
        host.close();
    }
}
