package com.calnomex.lauralara;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

/** Plays the game through MainActivity as a player does: touches, frames while real time passes, and what it draws and saves. */
class GamePlayer {
    final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * setContentView(game) makes the GameView the only child of the content view.
     */
    final GameView game = (GameView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);

    static SharedPreferences prefs() { return RuntimeEnvironment.getApplication().getSharedPreferences("sapeca", Context.MODE_PRIVATE); }

    static int score() { return prefs().getInt("score", 0); }

    /** Progress as a pause saves it, for the next start to take up (apply it): Laura's turn, standing at lauraX. */
    static SharedPreferences.Editor saved(int phase, int task, int score, float lauraX, boolean finished) {
        return prefs().edit().putBoolean("progress_saved", true).putInt("progress_phase", phase).putInt("progress_task", task).putInt("progress_score", score).putFloat("progress_laura_x", lauraX).putBoolean("progress_finished", finished);
    }

    /**
     * Coordinates are fractions of the view, so (.5, .5) is its centre. Only a down event is sent.
     */
    void touch(float x, float y) { game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * game.getWidth(), y * game.getHeight(), 0)); }

    /** Draws frames for the given real time, at least one, and returns the texts of the last. */
    String frames(long millis) throws InterruptedException {
        // The do-while always draws one frame, so frames(0) draws exactly one. Each frame gets a
        // new Canvas, so only the last frame's texts come back.
        long end = System.currentTimeMillis() + millis;
        Canvas canvas;
        do {
            canvas = new Canvas();
            game.draw(canvas);
            // Lets real time pass between frames, since the game moves by elapsed time.
            Thread.sleep(2);
        } while (System.currentTimeMillis() < end);
        ShadowCanvas drawn = shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.append(drawn.getDrawnTextEvent(i).text).append('\n');
        return texts.toString();
    }

    /** The active twin walks to the item at x, picks it up, walks to the drop spot and stores it. */
    String store(float x) throws InterruptedException {
        // Row .6 lies in the play band. 2600 ms covers the walk and the pick-up, and .85 is the
        // drop spot.
        touch(x, .6f);
        frames(2600);
        touch(.85f, .6f);
        return frames(2800);
    }
}
