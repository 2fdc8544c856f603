/*
 * Runs the game as a Play Games activity around a GameView, counting points in an
 * AccomplishmentBox and turning game over into a results dialog. gameOver posts a message to
 * MyHandler, which submits the point count to the leaderboard when signed in and shows
 * GameOverView with that score. The GameView is passed to the dialog as its button listener.
 * Lifecycle callbacks forward start, resume, pause and stop to the reward video object, the
 * tracker session and the view. When a reward video closes or fails to play, the view is told to
 * continue the game.
 */
package jp.co.renrafen.moneybird;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

import net.brinenor.tracking.android.Nex8Tracker;
import net.brinenor.tracking.android.Nex8Tracking;

public class Game extends BaseGameActivity {

    /**
     * Inner, non-static handler, so it can call the activity's sign-in, API client and string
     * methods and assign its gameOverView field directly.
     */
    class MyHandler extends Handler {

        // hundler用のメッセージID
        public static final int GAME_OVER_DIALOG  = 0;
        public static final int SHOW_TOAST   = 1;

        // Activityを保持する変数
        private Game game;

        // コンストラクタ
        public MyHandler(Game game) {
            this.game = game;
        }

        // メッセージ受信
        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                case GAME_OVER_DIALOG:
                    this.showGameOverDialog();
                    break;

                case SHOW_TOAST:
                    // makeText is given an int here, so arg1 must be a string resource id, not the
                    // text itself.
                    Toast.makeText(this.game, message.arg1, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        private void showGameOverDialog(){
            // The score only goes to the leaderboard when signed in; the dialog is shown either
            // way.
            if (isSignedIn()) {
                Games.Leaderboards.submitScore(getApiClient(), getString(R.string.lb_id), game.accomplishmentBox.points);
            }
            gameOverView = new GameOverView();
            gameOverView.setDialogListener(view);
            gameOverView.setCancelable(false);
            Bundle bundle = new Bundle();
            // The dialog reads this key in onCreateDialog; it is the same point count just
            // submitted.
            bundle.putInt("score", game.accomplishmentBox.points);
            gameOverView.setArguments(bundle);
            gameOverView.show(getFragmentManager(), "gameOver");
        }
    }

	Util util;
	AccomplishmentBox accomplishmentBox;
	GameView view;
	GameOverView gameOverView;

	//Nex8
	Nex8Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accomplishmentBox = new AccomplishmentBox();
		view = new GameView(this);

		// ハンドラーのセット
		handler = new MyHandler(this);
		setContentView(view);

		// アドフリクン初期化
		mReward = new AdfurikunMovieReward(mRewardId, this);
		mReward.setAdfurikunMovieRewardListener(movieRewardListener);

		//Nex8初期化
		tracker = Nex8Tracking.newTracker(this, "YOUR_NEX8_API_KEY");
		tracker.openedApp();
	}

	@Override
	public void onStart() {
		super.onStart();

        //アドフリクン
		if (mReward != null) {
			mReward.onStart();
		}

		//Nex8
		tracker.startSession(this);
	}

	@Override
	public void onResume() {
		view.drawOnce();
		super.onResume();

        //アドフリクン
        if (mReward != null) {
            mReward.onResume();
        }

	}

	@Override
	public void onPause() {
		//アドフリクン
		if (mReward != null) {
			mReward.onPause();
		}
		super.onPause();
		view.pause();
	}

	@Override
	public void onStop() {
		super.onStop();

		//Nex8
		tracker.endSession(this);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
	}

	/**
	 * Routes the dialog through the handler, which runs on the thread that created it in onCreate,
	 * rather than building it on the caller's thread.
	 */
	public void gameOver() {
		// ダイアログ表示のための処理
		handler.sendMessage(Message.obtain(handler, MyHandler.GAME_OVER_DIALOG));

	}

	public void increasePoints() {
		// Each call adds one point and passes the new total to the player sprite, e.g. 4 points
		// become 5 and upgradeBitmap(5) is called.
		accomplishmentBox.points += 1;

		view.getPlayer().upgradeBitmap(accomplishmentBox.points);
	}

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }

	private MyHandler handler;


	//アドフリクン
	private String mRewardId = "YOUR_ADFURIKUN_REWARD_ID";
	private AdfurikunMovieReward mReward;


	public void showReward() {
		mReward.play();
	}


	/**
	 * Only failure and close act; both hand control back to the view with gameContinue, so the
	 * game resumes on either outcome.
	 */
	private AdfurikunMovieRewardListener movieRewardListener = new AdfurikunMovieRewardListener() {
		//リワード動画再生準備完了
		@Override
		public void onPrepareSuccess() {
			// 本アプリは動画再生準備完了時に広告の再生等を行わないのでとくに実装無し
			Log.v("adfurikun", "動画広告準備完了");
		}

		//この動画リワードで動画が再生されたあと、報酬を与える準備ができた
		@Override
		public void onStartPlaying(MovieRewardData movieRewardData) {
		}

		//無視して構わない
		@Override
		public void onFinishedPlaying(MovieRewardData movieRewardData) {

		}

		//リワード動画再生失敗
		@Override
		public void onFailedPlaying(MovieRewardData movieRewardData) {
			view.gameContinue();
		}

		// 動画リワードが閉じられた
		@Override
		public void onAdClose(MovieRewardData movieRewardData) {
			view.gameContinue();
		}

	};


    public void showLeaderBord() {
        if (isSignedIn()) {
            // Opens the Play Games screen listing all leaderboards; without sign-in only a toast
            // asking the user to sign in is shown.
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 1000);
        } else {
            Toast.makeText(this, "googlePlayゲームにサインインしてください", Toast.LENGTH_LONG).show();
        }
    }


}
