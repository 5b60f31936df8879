package com.calnomex.lauralara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity shows GameView, which draws the first phase; the frame goes to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MainActivityTest {
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsOnTheFirstPhase() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View game = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(game instanceof GameView);
        Bitmap frame = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
        game.draw(new Canvas(frame));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) { frame.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The bedroom scene (phase 0) fills the background, and Laura's sheet stands at 0.24 of the width.
        assertEquals(0xfff7e1e6, frame.getPixel(game.getWidth() / 2, game.getHeight() / 4));
        assertEquals(0xff6e9c48, frame.getPixel((int) (game.getWidth() * .24f), game.getHeight() / 2));
    }
}
