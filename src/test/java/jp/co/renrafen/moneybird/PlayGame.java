package jp.co.renrafen.moneybird;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import jp.co.renrafen.moneybird.sprites.Obstacle;
import jp.co.renrafen.moneybird.sprites.PlayableCharacter;
import jp.co.renrafen.moneybird.sprites.Sprite;
import net.brinenor.tracking.collector.CollectorStandIn;
import net.brinenor.tracking.collector.LocalCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game in its host, Robolectric, as Android would, plays a little and writes renders of
 * the screen to target/. The README's start command runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {

    @Test
    public void play() throws Exception {
        CollectorStandIn collector = LocalCollector.start();
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        GameView view = game.view;
        // The window is shown: Android creates the game's surface.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        render(view, "start");

        tap(view);
        // Flies for ten seconds, then lets the player fall to end the run.
        long flying = System.currentTimeMillis() + 10000;
        long end = flying + 10000;
        boolean rendered = false;
        while (game.gameOverView == null && System.currentTimeMillis() < end) {
            // A simple player: fly whenever the character sinks below the middle of the next gap.
            PlayableCharacter player = view.getPlayer();
            if (System.currentTimeMillis() < flying && player.y + player.height / 2f > nextGap(view) + view.getHeight() / 40f) {
                tap(view);
            }
            if (!rendered && (game.accomplishmentBox.points >= 6 || System.currentTimeMillis() >= flying)) {
                render(view, "play");
                rendered = true;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (game.gameOverView != null) {
            View dialog = game.gameOverView.getDialog().getWindow().getDecorView();
            render(dialog, "gameover");
        }
        System.out.println("Score: " + game.accomplishmentBox.points + " (" + view.getPlayer().getPlayerName() + ")");
        collector.stop();
    }

    /**
     * The middle of the gap between the arms of the first obstacle not yet passed, or of the
     * screen.
     */
    private static float nextGap(GameView view) {
        synchronized (view) {
            for (Obstacle obstacle : view.obstacles) {
                Sprite upper = ReflectionHelpers.getField(obstacle, "armUpper");
                Sprite lower = ReflectionHelpers.getField(obstacle, "armLow");
                if (upper.x + upper.width >= view.getPlayer().x) {
                    return (upper.y + upper.height + lower.y) / 2;
                }
            }
        }
        return view.getHeight() / 2f;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static void render(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Render: " + file.getAbsolutePath());
    }
}
