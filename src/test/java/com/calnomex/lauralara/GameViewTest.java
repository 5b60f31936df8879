/*
 * Drives GameView through GamePlayer and checks the score, the drawn texts and the "sapeca"
 * preferences after each step of play. Most tests first apply a saved progress, then build the
 * GamePlayer, so the start takes up the chosen phase, task and score. The waits in frames() are
 * real milliseconds, so each must cover the walk and action it follows.
 */
package com.calnomex.lauralara;

import static com.calnomex.lauralara.GamePlayer.prefs;
import static com.calnomex.lauralara.GamePlayer.saved;
import static com.calnomex.lauralara.GamePlayer.score;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The play: touches, frames and what the game saves to the "sapeca" preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class GameViewTest {
    @Test
    public void theActiveTwinPicksUpAndStoresAnItemThenTheOtherTakesHerTurn() throws Exception {
        GamePlayer player = new GamePlayer();
        // The twin walks to the item at 0.57 of the width; the pick-up alone brings the score from
        // 0 to 10.
        player.touch(.57f, .6f);
        player.frames(2600);
        assertEquals(10, score());
        player.touch(.85f, .6f);
        String drawn = player.frames(2800);
        // Storing at the drop spot adds 100, giving 110, and the turn passes to Lara.
        assertEquals(110, score());
        assertTrue(drawn, drawn.contains("Vez da Lara"));
    }

    @Test
    public void everyThirdStoredItemAddsTheOrganisationBonus() throws Exception {
        // Task 2 makes this the third item stored, so the score is 10 for the pick-up, 80 for
        // storing and 500 bonus, drawn as "+500".
        saved(0, 2, 0, .24f, false).apply();
        String drawn = new GamePlayer().store(.69f);
        assertEquals(10 + 80 + 500, score());
        assertTrue(drawn, drawn.contains("+500"));
    }

    @Test
    public void theLastItemCompletesThePhaseAndATouchStartsTheNext() throws Exception {
        // From task 4 of phase 1 at score 0, the last item gives 10 + 150 + 100 + 150 = 410, the
        // sum the completion screen reports.
        saved(1, 4, 0, .24f, false).apply();
        GamePlayer player = new GamePlayer();
        String drawn = player.store(.68f);
        assertEquals(10 + 150 + 100 + 150, score());
        // Completing a phase that is not the last leaves the "top" ranking unset.
        assertEquals("", prefs().getString("top", ""));
        assertTrue(drawn, drawn.contains("MISSÃO CONCLUÍDA!") && drawn.contains("+410 estrelas nesta fase"));
        player.touch(.5f, .5f);
        assertTrue(player.frames(0).contains("Aprendendo a comer sozinha"));
    }

    @Test
    public void aTouchAfterTheFifthPhaseSavesTheRankingAndStartsAgain() throws Exception {
        // Phase 4 finished with 4000 stars: one touch writes 4000 to the ranking and restarts on
        // the first phase at ★0.
        saved(4, 5, 4000, .24f, true).apply();
        GamePlayer player = new GamePlayer();
        player.touch(.5f, .5f);
        String drawn = player.frames(0);
        assertTrue(drawn, drawn.contains("Organizando o quarto") && drawn.contains("★0"));
        assertEquals("4000", prefs().getString("top", ""));
    }

    @Test
    public void theRankingKeepsTheTopFiveScoresOnceEachHighestFirst() throws Exception {
        // "x" is dropped and the finishing 700 repeats one already there; the rest sorted highest
        // first is 900,700,500,300,100,50, and 50 falls off as sixth.
        prefs().edit().putString("top", "300,x,900,100,700,500,50").apply();
        saved(4, 5, 700, .24f, true).apply();
        new GamePlayer().touch(.5f, .5f);
        assertEquals("900,700,500,300,100", prefs().getString("top", ""));
    }

    @Test
    public void theNarrationQueuesEachClipBehindTheOneThatPlays() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Each clip is recorded and lasts 1000 ms, so idling the main looper by whole seconds lets
        // a clip end and the queued one start.
        ShadowMediaPlayer.setMediaInfoProvider(clip -> { played.add(clip); return new ShadowMediaPlayer.MediaInfo(1000, 0); });
        GamePlayer player = new GamePlayer();
        assertEquals(clips(R.raw.fala_01), played);
        clipsEnd(2);
        assertEquals(clips(R.raw.fala_01, R.raw.fala_02), played);
        player.store(.57f);
        clipsEnd(3);
        assertEquals(clips(R.raw.fala_01, R.raw.fala_02, R.raw.fala_03, R.raw.fala_04, R.raw.fala_06), played);
    }

    @Test
    public void touchesDuringAnActionOnTheTurnPanelOrOutsideThePlayBandAreIgnored() throws Exception {
        // Laura stands at 0.558, close to the item at 0.57, so walk and pick-up fit in 900 ms.
        saved(0, 0, 0, .558f, false).apply();
        GamePlayer player = new GamePlayer();
        // Above the play band, below it and on the turn panel: none of these touches may start an
        // action.
        player.touch(.57f, .10f);
        player.touch(.57f, .85f);
        player.touch(.20f, .90f);
        player.frames(900);
        assertEquals(0, score());
        player.touch(.57f, .6f);
        player.frames(0);
        // Sent while the pick-up runs, this touch is ignored, and the pick-up still gives its 10
        // points.
        player.touch(.30f, .6f);
        player.frames(900);
        assertEquals(10, score());
    }

    /**
     * Builds android.resource URIs in the form the recorded data sources take, so the lists
     * compare with equals.
     */
    private static List<DataSource> clips(int... ids) {
        List<DataSource> clips = new ArrayList<>();
        for (int id : ids) clips.add(DataSource.toDataSource("android.resource://com.calnomex.lauralara/" + id));
        return clips;
    }

    /** Lets that many clips of a second each play to their end. */
    private static void clipsEnd(int count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000L * count)); }
}
