package jp.co.renrafen.moneybird.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;

public abstract class Sprite {

	public GameView view;
	public Game game;
	/**
	 * A sheet of colNr frames side by side, each width wide.
	 */
	public Bitmap bitmap;
	public int width;
	public int height;
	public float x;
	public float y;
	public int colNr = 1;
	/**
	 * Moves per frame of the sheet.
	 */
	public int frameTime = 1;

	protected float speedX;
	protected float speedY;
	private int frameNr;
	private int moves;

	public Sprite(GameView view, Game game) {
		this.view = view;
		this.game = game;
	}

	public void draw(Canvas canvas) {
		Rect frame = new Rect(frameNr * width, 0, (frameNr + 1) * width, height);
		canvas.drawBitmap(bitmap, frame, new RectF(x, y, x + width, y + height), null);
	}

	public void move() {
		x += speedX;
		y += speedY;
	}

	/**
	 * Gone off the left edge or below the bottom of the screen.
	 */
	public boolean isOutOfRange() {
		return x + width < 0 || y > game.getResources().getDisplayMetrics().heightPixels;
	}

	public boolean isColliding(Sprite obj) {
		return x < obj.x + obj.width && obj.x < x + width && y < obj.y + obj.height && obj.y < y + height;
	}

	/**
	 * Wholly behind the player in play.
	 */
	public boolean isPassed() {
		return x + width < view.getPlayer().x;
	}

	public void setSpeedX(float x) {
		speedX = x;
	}

	public void onCollision() {
	}

	public void changeToNextFrame() {
		if (++moves >= frameTime) {
			moves = 0;
			frameNr = (frameNr + 1) % colNr;
		}
	}
}
