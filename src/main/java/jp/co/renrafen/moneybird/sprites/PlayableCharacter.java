package jp.co.renrafen.moneybird.sprites;

import android.graphics.Bitmap;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;

public abstract class PlayableCharacter extends Sprite {

	/**
	 * Both follow the screen height, in pixels per move.
	 */
	private final float gravity;
	private final float lift;

	public PlayableCharacter(GameView view, Game game) {
		super(view, game);
		gravity = game.getResources().getDisplayMetrics().heightPixels / 250f;
		lift = game.getResources().getDisplayMetrics().heightPixels / 40f;
		// 画面の左から四分の一の位置を飛ぶ
		x = game.getResources().getDisplayMetrics().widthPixels / 4;
	}

	/**
	 * A tap flies the character up; gravity then pulls it back down.
	 */
	public void onTap() {
		speedY = -lift;
	}

	@Override
	public void move() {
		speedY += gravity;
		super.move();
	}

	/**
	 * The character stops rising and falls.
	 */
	public void dead() {
		speedY = 0;
	}

	public abstract Bitmap getPlayerBitmap();

	public abstract String getPlayerName();

	/**
	 * Every fifth point the character takes the look that Player gives that score, keeping its
	 * place and motion.
	 */
	public void upgradeBitmap(int points) {
		if (points % 5 == 0) {
			Player next = new Player(view, game, points);
			bitmap = next.bitmap;
			width = next.width;
			height = next.height;
		}
	}
}
