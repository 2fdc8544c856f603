package jp.co.renrafen.moneybird;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.renrafen.moneybird.sprites.Obstacle;
import jp.co.renrafen.moneybird.sprites.PauseButton;
import jp.co.renrafen.moneybird.sprites.PlayableCharacter;
import jp.co.renrafen.moneybird.sprites.Player;
import jp.co.renrafen.moneybird.sprites.Title;
import jp.co.renrafen.moneybird.sprites.TutorialPlayer;

/**
 * The game's screen. While a run is in play a loop thread moves and draws it; the start screen and
 * a paused run are drawn once and wait for a tap.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable, DialogListener {

	private static final long FRAME_MILLIS = 50;
	// 障害物は20コマごとに出す
	private static final int SPAWN_FRAMES = 20;
	private static final int SKY = Color.rgb(135, 206, 235);

	private enum State { READY, PLAYING, PAUSED, CRASHED, OVER }

	private final Game game;
	final List<Obstacle> obstacles = new ArrayList<Obstacle>();
	private PlayableCharacter player;
	private Title title;
	private TutorialPlayer tutorialPlayer;
	private PauseButton pauseButton;
	private State state;
	private int frames;
	private boolean hasSurface;
	/**
	 * The loop runs while it is this thread; clearing it stops the loop.
	 */
	private volatile Thread loop;

	public GameView(Game game) {
		super(game);
		this.game = game;
		getHolder().addCallback(this);
		newRun(0);
	}

	public Game getGame() {
		return game;
	}

	public PlayableCharacter getPlayer() {
		return player;
	}

	/**
	 * Pixels the obstacles move left each frame, rising with the score from 50 to 120 on a screen
	 * 1920 pixels high.
	 */
	public int getSpeedX() {
		return (50 + Math.min(game.accomplishmentBox.points, 70)) * getResources().getDisplayMetrics().heightPixels / 1920;
	}

	/**
	 * Puts a player with this score on the start screen.
	 */
	private void newRun(int points) {
		synchronized (this) {
			game.accomplishmentBox.points = points;
			player = new Player(this, game, points);
			title = new Title(this, game);
			tutorialPlayer = new TutorialPlayer(this, game, player.getPlayerBitmap());
			showPauseButton(false);
			obstacles.clear();
			frames = 0;
			state = State.READY;
		}
		drawOnce();
	}

	private void showPauseButton(boolean isPaused) {
		pauseButton = new PauseButton(this, game, isPaused);
		pauseButton.move();
	}

	/**
	 * One frame of the run. A crash lets the player fall; once it has fallen off the screen the run
	 * is over.
	 */
	synchronized void update() {
		if (state == State.PLAYING) {
			player.move();
			if (frames++ % SPAWN_FRAMES == 0) {
				obstacles.add(new Obstacle(this, game, 10));
			}
			Iterator<Obstacle> iterator = obstacles.iterator();
			while (iterator.hasNext()) {
				Obstacle obstacle = iterator.next();
				obstacle.setSpeedX(-getSpeedX());
				obstacle.move();
				if (obstacle.isOutOfRange()) {
					iterator.remove();
				} else if (obstacle.isColliding(player)) {
					obstacle.onCollision();
					player.dead();
					state = State.CRASHED;
					break;
				} else if (obstacle.isPassed()) {
					obstacle.onPass();
				}
			}
		} else if (state == State.CRASHED) {
			player.move();
		}
		if ((state == State.PLAYING || state == State.CRASHED) && player.isOutOfRange()) {
			endRun();
		}
	}

	/**
	 * Stops the loop, keeps the player's look and name for the game-over dialog and opens it.
	 */
	private void endRun() {
		state = State.OVER;
		loop = null;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		player.getPlayerBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
		game.getSharedPreferences("score", Context.MODE_PRIVATE).edit()
				.putString("player", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
				.putString("playerName", player.getPlayerName())
				.commit();
		game.gameOver();
	}

	@Override
	public void run() {
		while (loop == Thread.currentThread()) {
			update();
			drawOnce();
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private synchronized void startLoop() {
		if (hasSurface && loop == null && (state == State.PLAYING || state == State.CRASHED)) {
			loop = new Thread(this, "GameLoop");
			loop.start();
		}
	}

	/**
	 * Draws the current frame on the surface, when there is one.
	 */
	public void drawOnce() {
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				onDraw(canvas);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			canvas.drawColor(SKY);
			for (Obstacle obstacle : obstacles) {
				obstacle.draw(canvas);
			}
			player.draw(canvas);
			if (state == State.READY) {
				title.move();
				title.draw(canvas);
				tutorialPlayer.move();
				tutorialPlayer.draw(canvas);
			} else if (state == State.PLAYING || state == State.PAUSED) {
				pauseButton.draw(canvas);
			}
		}
	}

	/**
	 * The first tap starts the run and each later one flies the player, except on the pause button.
	 * A paused run resumes on any tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean pausing = false;
			synchronized (this) {
				if (state == State.READY) {
					state = State.PLAYING;
					player.onTap();
				} else if (state == State.PAUSED) {
					state = State.PLAYING;
					showPauseButton(false);
				} else if (state == State.PLAYING) {
					pausing = event.getX() < pauseButton.x + pauseButton.width
							&& event.getY() < pauseButton.y + pauseButton.height;
					if (!pausing) {
						player.onTap();
					}
				}
			}
			if (pausing) {
				pause();
			} else {
				startLoop();
			}
		}
		return true;
	}

	/**
	 * Pauses a run in play: the loop stops and the pause button shows the play icon.
	 */
	public void pause() {
		synchronized (this) {
			if (state != State.PLAYING) {
				return;
			}
			state = State.PAUSED;
			loop = null;
			showPauseButton(true);
		}
		drawOnce();
	}

	/**
	 * A run that keeps the score carried in the "points" preference, and the look that goes with
	 * it.
	 */
	public void gameContinue() {
		newRun(game.getSharedPreferences("score", Context.MODE_PRIVATE).getInt("points", 0));
	}

	@Override
	public void startBtn() {
		newRun(0);
	}

	@Override
	public void continueBtn() {
		game.showReward();
	}

	/**
	 * The dialog took the Back key from the game's only activity, so this leaves the game.
	 */
	@Override
	public void backBtn() {
		game.finish();
	}

	@Override
	public void rank() {
		game.showLeaderBord();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		drawOnce();
		startLoop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		drawOnce();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Thread stopping;
		synchronized (this) {
			hasSurface = false;
			stopping = loop;
			loop = null;
		}
		if (stopping != null) {
			try {
				stopping.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
