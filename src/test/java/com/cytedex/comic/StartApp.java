/*
 * Boots MainActivity under Robolectric with native graphics, waits for the home list to fill, then
 * lays the window out at 1080x1920, prints each visible non-empty text and saves the drawn screen
 * as a PNG. setUp has to come before the activity is built so that the API clients already point
 * at the local content server.
 */
package com.cytedex.comic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytedex.anime.R;
import com.cytedex.comic.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): runs the app the way its host does, against the stand-in content
 * server, prints the texts the home screen shows and writes target/start-screen.png. Not part of
 * the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        System.out.println("content server at " + TestSupport.baseUrl);
        // setup() takes the activity through create, start and resume, so its views exist.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 15 seconds while running the main looper; the test fails if the list
        // never holds more than one item.
        TestSupport.waitUntil("home list", () -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.fh);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size; without measure and layout the tree would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must exist or FileOutputStream throws; try-with-resources closes the
        // file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // Depth-first walk in child order; a hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
