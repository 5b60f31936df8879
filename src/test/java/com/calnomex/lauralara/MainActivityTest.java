/*
 * Starts MainActivity under Robolectric and checks the first frame, what a pause writes to the
 * preferences, and how a later start or a resume takes it up, including saved values out of range.
 * Saved progress is applied before the activity is built.
 */
package com.calnomex.lauralara;

import static com.calnomex.lauralara.GamePlayer.prefs;
import static com.calnomex.lauralara.GamePlayer.saved;
import static com.calnomex.lauralara.GamePlayer.score;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The start, and the progress that a pause saves and the next start takes up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MainActivityTest {
    /**
     * Native graphics mode makes draw() paint real pixels into the bitmap for getPixel to read.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsOnTheFirstPhase() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View game = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(game instanceof GameView);
        Bitmap frame = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
        game.draw(new Canvas(frame));
        // The frame is also written as a PNG under target; the assertions do not read it back.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) { frame.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The bedroom scene (phase 0) fills the background, and Laura's sheet stands at 0.24 of the width.
        assertEquals(0xfff7e1e6, frame.getPixel(game.getWidth() / 2, game.getHeight() / 4));
        assertEquals(0xff6e9c48, frame.getPixel((int) (game.getWidth() * .24f), game.getHeight() / 2));
    }

    @Test
    public void aNewStartTakesUpTheSavedProgress() throws Exception {
        GamePlayer first = new GamePlayer();
        // One item stored gives task 1 and 110 stars, and pause() alone must write them, before
        // stop and destroy.
        first.store(.57f);
        first.activity.pause();
        assertEquals(1, prefs().getInt("progress_task", 0));
        first.activity.stop().destroy();
        String drawn = new GamePlayer().frames(0);
        assertTrue(drawn, drawn.contains("Organizando o quarto") && drawn.contains("★110") && drawn.contains("Vez da Lara"));
        // "ursinho" is no longer drawn while "bola" still is, so the saved task decides which
        // items remain.
        assertFalse(drawn.contains("ursinho"));
        assertTrue(drawn.contains("bola"));
    }

    @Test
    public void pauseSavesAndTheActionGoesOnWhereItStoppedAfterATouch() throws Exception {
        saved(0, 0, 0, .558f, false).apply();
        GamePlayer player = new GamePlayer();
        player.touch(.57f, .6f);
        player.frames(0);
        // Removing the flag lets the next assertion prove that the touch at the top right corner
        // saved anew.
        prefs().edit().remove("progress_saved").apply();
        player.touch(.96f, .07f);
        assertTrue(prefs().getBoolean("progress_saved", false));
        assertTrue(player.frames(1000).contains("JOGO PAUSADO"));
        // The resumed pick-up goes on: 350 ms in there are no points yet, and 500 ms more bring
        // the 10.
        player.touch(.5f, .5f);
        assertFalse(player.frames(350).contains("JOGO PAUSADO"));
        assertEquals(0, score());
        player.frames(500);
        assertEquals(10, score());
    }

    @Test
    public void savedPhaseTaskAndTurnOutOfRangeAreBroughtBackInRange() throws Exception {
        // Phase 9, task 99 and selected twin 7 lie past their ranges; the start still draws a
        // phase title, Lara's turn and no "caderno".
        saved(9, 99, 0, .24f, false).putInt("progress_selected", 7).apply();
        String drawn = new GamePlayer().frames(0);
        assertTrue(drawn, drawn.contains("Hora da lição de casa") && drawn.contains("Vez da Lara"));
        assertFalse(drawn.contains("caderno"));
    }
}
