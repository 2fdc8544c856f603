/*
 * Ends runs under Robolectric and checks the game-over dialog: the score and best score it shows,
 * the continue button's state and colour, and what each button starts. Each test ends a run
 * through gameOver and presses buttons through click. Sharing, rank and the store page are checked
 * through the intents the activity starts and the toasts it shows.
 */
package jp.co.renrafen.moneybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameOverTest extends GameTestBase {

    /**
     * The score is set before the fall because the run ends with whatever the box holds, and that
     * is the score the dialog shows.
     */
    private Dialog gameOver(int points) {
        game.accomplishmentBox.points = points;
        fallOff(game);
        return game.gameOverView.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The colour above the word on the continue button. */
    private static int continueColour(Dialog dialog) {
        // Rendering the whole decor view gives window coordinates, the same ones
        // getLocationInWindow returns, so the sample lands on the button; the mask drops alpha and
        // keeps RGB.
        Bitmap screen = render(dialog.getWindow().getDecorView());
        View button = dialog.findViewById(R.id.continueBtn);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Samples the button's horizontal centre, 25 pixels below its top edge.
        return screen.getPixel(at[0] + button.getWidth() / 2, at[1] + 25) & 0xFFFFFF;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs anything the click posted, so dismissals and started
        // activities are settled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDialogShowsTheScoreTheBestScoreAndThePlayerAndAsksForAds() {
        Dialog dialog = gameOver(12);
        assertEquals("12", text(dialog, R.id.score));
        assertEquals("12", text(dialog, R.id.bestScore));
        assertNotNull(((ImageView) dialog.findViewById(R.id.player)).getDrawable());
        // Two entries under the ad library's log tag are the two ad requests the dialog makes.
        assertEquals(2, ShadowLog.getLogsForTag("adfurikun").size());

        click(dialog, R.id.startBtn);
        // A lower second score leaves the best at 12, so the best keeps the higher of the two
        // runs.
        dialog = gameOver(3);
        assertEquals("3", text(dialog, R.id.score));
        assertEquals("12", text(dialog, R.id.bestScore));
        // While continue is unused the button shows this colour; the continue test checks the
        // used-up colour.
        assertEquals(0x2980B9, continueColour(dialog));
    }

    @Test
    public void startPlaysAFreshRunFromTheStartScreen() {
        Dialog dialog = gameOver(12);
        click(dialog, R.id.startBtn);

        // Start puts a fresh player on the start screen: score 0 and the first look, and update
        // does not move it because the state stays READY until a tap.
        assertFalse(dialog.isShowing());
        assertEquals(0, game.accomplishmentBox.points);
        assertEquals("1円", view.getPlayer().getPlayerName());
        float y = view.getPlayer().y;
        view.update();
        assertEquals(y, view.getPlayer().y, 0);
    }

    @Test
    public void continueKeepsTheScoreAndLookOncePerRun() {
        Dialog dialog = gameOver(12);
        click(dialog, R.id.continueBtn);

        // Continue keeps the score of 12 and gives the look newRun builds for a player with that
        // score.
        assertFalse(dialog.isShowing());
        assertEquals(12, game.accomplishmentBox.points);
        assertEquals("10円", view.getPlayer().getPlayerName());

        // The run after a continue ends with continue disabled and drawn in the used-up colour;
        // only a run begun from Start makes it usable again.
        dialog = gameOver(14);
        assertFalse(dialog.findViewById(R.id.continueBtn).isEnabled());
        assertEquals("the used-up look", 0x95A5A6, continueColour(dialog));

        click(dialog, R.id.startBtn);
        assertTrue(gameOver(1).findViewById(R.id.continueBtn).isEnabled());
    }

    @Test
    public void shareWithStorageSavesTheImageAndOpensTheChooser() {
        // With storage granted, share takes the branch that writes the image file.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Android's media store as an app targeting SDK 28 finds it: it takes the file's path.
        final ContentValues[] inserted = new ContentValues[1];
        // The provider keeps the values its insert receives and answers with row 1, so the stored
        // path can be compared; its other operations do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                inserted[0] = values;
                return ContentUris.withAppendedId(uri, 1);
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        click(gameOver(7), R.id.shareBtn);

        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("【SCORE:7]【1円】"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(image.getPath());
        // The image is a non-empty file in a folder of external storage, and its path is the one
        // given to the media store.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MoneyBird"), file.getParentFile());
        assertTrue(file.length() > 0);
        assertEquals(file.getPath(), inserted[0].getAsString("_data"));

        // With no player image stored, the text is shared alone.
        game.getSharedPreferences("score", 0).edit().remove("player").commit();
        // Calling gameOver again reopens the dialog for the same score without playing a run.
        game.gameOver();
        shadowOf(Looper.getMainLooper()).idle();
        click(game.gameOverView.getDialog(), R.id.shareBtn);
        share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("【SCORE:7]【1円】"));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutStorageAsksAndOnRefusalSharesTheTextAlone() {
        // Without the permission, share first starts the permission request and nothing else.
        click(gameOver(7), R.id.shareBtn);
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertNull(shadowOf(game).getNextStartedActivity());

        // A refusal fed into the dialog's result handler makes it share text/plain with no stream
        // and show a toast.
        game.gameOverView.onRequestPermissionsResult(112, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("写真へのアクセスを許可すると、画像の共有が出来ます。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankAsksToSignInWhenSignedOut() {
        // Signed out, rank shows a toast asking to sign in and starts no activity.
        click(gameOver(7), R.id.rankBtn);
        assertEquals("googlePlayゲームにサインインしてください", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void signedInTheScoreReachesTheLeaderboardThatRankOpens() {
        // Connecting the API client signs in, so the score of 9 is submitted and rank can open the
        // leaderboards.
        game.getApiClient().connect();
        Dialog dialog = gameOver(9);
        click(dialog, R.id.rankBtn);

        assertTrue("the dialog stays", dialog.isShowing());
        Intent leaderboard = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARDS, leaderboard.getAction());
        // The submitted scores come under the leaderboard id; the last one is this run's.
        long[] scores = leaderboard.getLongArrayExtra(game.getString(R.string.lb_id));
        assertEquals(9, scores[scores.length - 1]);
    }

    @Test
    public void reviewOpensTheStorePage() {
        // The store button opens the app's own store page with ACTION_VIEW.
        click(gameOver(7), R.id.reviewBtn);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.renrafen.moneybird", store.getDataString());
    }

    @Test
    public void backLeavesTheGame() {
        Dialog dialog = gameOver(7);
        // Back reaches the dialog, which closes and leaves the activity finishing, the same end
        // backBtn gives.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
    }
}
