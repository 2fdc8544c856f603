/*
 * Gives the game tests a launched Game activity that talks to a freshly started collector, plus
 * helpers for touch and rendering. Before each test, launch starts the collector first, so the
 * tracking meta-data already points at it when Robolectric sets up Game. It then keeps the
 * controller, the activity and its GameView. After each test, stopCollector closes the collector.
 * The helpers build on each other: tap sends a down and an up with one timestamp, tapMiddle aims
 * tap at the centre, and fallOff starts a run with a tap before ending it.
 */
package jp.co.renrafen.moneybird;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.brinenor.tracking.collector.CollectorStandIn;
import net.brinenor.tracking.collector.LocalCollector;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches Game as Android would, pointed at the collector stand-in.
 */
abstract class GameTestBase {

    private CollectorStandIn collector;
    ActivityController<Game> controller;
    Game game;
    GameView view;

    @Before
    public void launch() throws Exception {
        collector = LocalCollector.start();
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        view = game.view;
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    static void tap(GameView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tapMiddle(GameView view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * Starts a run and drops the player off the bottom of the screen; the game-over dialog opens.
     */
    static void fallOff(Game game) {
        tapMiddle(game.view);
        // Twice the view height puts the player well below the bottom edge. Idling the main looper
        // after update lets whatever update queued there run, including the opening of the dialog.
        game.view.getPlayer().y = game.view.getHeight() * 2;
        game.view.update();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
