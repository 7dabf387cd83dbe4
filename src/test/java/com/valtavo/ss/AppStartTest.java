/*
 * One Robolectric test that launches the main activity through the shared base. It checks that
 * App.instance is the Application Robolectric created and that the fragment container exists, then
 * prints the visible texts and renders the window to a PNG. describe walks the view tree
 * depth-first, so the texts print in child order.
 */
package com.valtavo.ss;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.testing.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the launcher intent from the manifest, the Application first, with the
 * stubs/ API server up. It is also the README's run command: it prints what the main screen shows and
 * saves target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherIntentStartsMainActivity() throws Exception {
        MainActivity activity = launchMain();
        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        View root = activity.getWindow().getDecorView();
        assertNotNull(root.findViewById(free.vpn.siavpn.R.id.fragment_container));

        StringBuilder shown = new StringBuilder();
        describe(root, shown);
        System.out.println("Main screen shows:\n" + shown);
        // The bitmap takes the decor view's laid-out size; native graphics mode is what lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void describe(View view, StringBuilder shown) {
        // A parent that is not visible prunes its whole subtree, even if its children are marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
