/*
 * Plays runs under Robolectric by tapping the view and calling update itself, one frame per call,
 * then checks positions, scores and rendered pixels. Because frames are counted by hand the
 * numbers are exact: obstacles spawn on frames 0, 20, 40, and so on, gravity adds h/250 to the
 * player's speed each frame (h being the screen height), and a tap sets it to -h/40. Private
 * fields of obstacles are read by reflection to reach their arms.
 */
package jp.co.renrafen.moneybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import jp.co.renrafen.moneybird.sprites.Obstacle;
import jp.co.renrafen.moneybird.sprites.PlayableCharacter;
import jp.co.renrafen.moneybird.sprites.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends GameTestBase {

    /**
     * Masks off alpha so the result compares to plain RGB constants.
     */
    private static int rgb(Bitmap bitmap, float x, float y) {
        return bitmap.getPixel((int) x, (int) y) & 0xFFFFFF;
    }

    @Test
    public void launchShowsTheStartScreenAndNothingMovesBeforeTheFirstTap() {
        PlayableCharacter player = view.getPlayer();
        assertEquals("1円", player.getPlayerName());
        assertEquals(view.getResources().getDisplayMetrics().heightPixels / 2, player.y, 0);

        float y = player.y;
        // In READY, update neither moves the player nor spawns, since both happen only in PLAYING.
        view.update();
        assertEquals(y, player.y, 0);
        assertTrue(view.obstacles.isEmpty());

        Bitmap screen = render(view);
        // The bottom-left corner shows the sky colour that onDraw fills first.
        assertEquals(0x87CEEB, rgb(screen, 2, view.getHeight() - 2));
        // The title logo a quarter of the way down, the darkened coin in the middle.
        assertEquals(0xF2B705, rgb(screen, view.getWidth() / 2f, view.getHeight() / 4f + 2));
        assertEquals(0xC8 * 0x88 / 0xFF, rgb(screen, view.getWidth() / 2f, view.getHeight() / 2f) & 0xFF, 8);
    }

    @Test
    public void tapsStartTheRunAndFlyThePlayerAsObstaclesComeFromTheRight() {
        tapMiddle(view);
        PlayableCharacter player = view.getPlayer();
        float y = player.y;
        view.update();
        assertTrue("a tap flies the player up", player.y < y);
        // Fifteen updates in all: the speed after k frames is -h/40 + k·h/250, so the moves sum to
        // -0.375h + 0.48h = +0.105h, below the start.
        for (int i = 0; i < 14; i++) {
            view.update();
        }
        assertTrue("gravity pulls it back down", player.y > y);

        // Frames 0 to 14 spawn only at frame 0.
        assertEquals(1, view.obstacles.size());
        Sprite arm = ReflectionHelpers.getField(view.obstacles.get(0), "armUpper");
        int width = view.getResources().getDisplayMetrics().widthPixels;
        // The arm starts at width + 100 and also moves on its spawn frame, so it has made 15 moves
        // of getSpeedX.
        assertEquals(width + 100 - 15 * view.getSpeedX(), arm.x, 0);

        Bitmap screen = render(view);
        assertEquals("the pause button, top left", 0xE67E22, rgb(screen, 24, 24));
        assertEquals("the arm", 0xE0AC69, rgb(screen, arm.x + 2, 2));
    }

    @Test
    public void passingAnObstacleScoresOnceAndGoneObstaclesAreRemoved() {
        tapMiddle(view);
        PlayableCharacter player = view.getPlayer();
        // High above the arms, out of their reach.
        player.y = -20 * view.getHeight();
        Obstacle first = null;
        for (int i = 0; i < 40; i++) {
            view.update();
            if (first == null) {
                first = view.obstacles.get(0);
            }
        }
        // Forty updates spawn at frames 0 and 20; the first obstacle is behind the player and has
        // scored its one point.
        assertTrue(first.isPassed());
        assertEquals(1, game.accomplishmentBox.points);

        for (int i = 0; i < 20; i++) {
            view.update();
        }
        // Twenty more updates: the second obstacle scores, frame 40 spawns a third, and the first
        // has left the screen and been removed.
        assertEquals(2, game.accomplishmentBox.points);
        assertTrue(!view.obstacles.contains(first));
    }

    @Test
    public void obstaclesSpeedUpWithTheScore() {
        int slow = view.getSpeedX();
        game.accomplishmentBox.points = 70;
        int fast = view.getSpeedX();
        game.accomplishmentBox.points = 200;
        assertEquals(fast, view.getSpeedX());
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // (50 + min(points, 70)) · h / 1920 gives 50 at score 0 and 120 at 70, and stays there at
        // 200.
        assertEquals(50 * height / 1920, slow);
        assertEquals(120 * height / 1920, fast);
    }

    @Test
    public void everyFifthPointTheNextLookKeepingPlaceAndMotion() {
        tapMiddle(view);
        view.update();
        PlayableCharacter player = view.getPlayer();
        Bitmap coin = player.bitmap;
        float x = player.x;
        float y = player.y;
        for (int i = 0; i < 4; i++) {
            game.increasePoints();
        }
        // upgradeBitmap swaps only when the score is a multiple of 5.
        assertSame(coin, player.bitmap);
        game.increasePoints();

        assertSame(player, view.getPlayer());
        assertEquals("5円", player.getPlayerName());
        assertNotEquals(coin.getPixel(coin.getWidth() / 8, coin.getHeight() / 2), player.bitmap.getPixel(coin.getWidth() / 8, coin.getHeight() / 2));
        assertEquals(x, player.x, 0);
        assertEquals(y, player.y, 0);
        view.update();
        // The speed is still -h/40 + 2h/250, below zero, so the swap kept the motion.
        assertTrue("still rising", player.y < y);

        // Past the table's last look the player stays the earth.
        for (int i = 5; i < 100; i++) {
            game.increasePoints();
        }
        assertEquals("地球", player.getPlayerName());
    }

    @Test
    public void thePauseButtonAndTheActivitysPauseHoldTheRunUntilATap() {
        tapMiddle(view);
        view.update();
        PlayableCharacter player = view.getPlayer();

        // (20, 20) lies inside the pause button's box, so this tap pauses instead of flying.
        tap(view, 20, 20);
        float y = player.y;
        view.update();
        assertEquals(y, player.y, 0);
        assertEquals("the play icon", 0x27AE60, rgb(render(view), 24, 24));

        tapMiddle(view);
        view.update();
        assertTrue(player.y != y);

        controller.pause();
        y = player.y;
        controller.resume();
        view.update();
        // After the activity pauses and resumes, the run stays still until a tap.
        assertEquals(y, player.y, 0);
        tapMiddle(view);
        view.update();
        assertTrue(player.y != y);
    }

    @Test
    public void crashingIntoAnArmKillsThePlayerWhoFallsAndEndsTheRunOnce() {
        tapMiddle(view);
        view.update();
        PlayableCharacter player = view.getPlayer();
        Sprite arm = ReflectionHelpers.getField(view.obstacles.get(0), "armLow");
        player.x = arm.x;
        // Placed on the lower arm so the next update's collision check hits.
        player.y = arm.y + 1;
        float armX = arm.x;
        view.update();

        assertEquals("the slower death animation", 3, player.frameTime);
        float y = player.y;
        view.update();
        assertTrue("falls", player.y > y);
        // Once crashed, update moves only the player, so the arm has moved just once, on the crash
        // frame.
        assertEquals("the arms stop", armX - view.getSpeedX(), arm.x, 0);

        while (!player.isOutOfRange()) {
            view.update();
        }
        // Idling the main looper lets the game-over dialog open; endRun has already written the
        // look and name to the score preferences.
        shadowOf(Looper.getMainLooper()).idle();
        GameOverView dialog = game.gameOverView;
        assertNotNull(dialog);
        SharedPreferences score = game.getSharedPreferences("score", 0);
        assertEquals("1円", score.getString("playerName", null));
        assertTrue(score.getString("player", "").length() > 0);

        // In OVER, update does nothing, so the dialog is not opened a second time.
        view.update();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, game.gameOverView);
    }

    @Test
    public void fallingOffTheBottomEndsTheRun() {
        fallOff(game);
        assertTrue(game.gameOverView.getDialog().isShowing());
    }
}
