/*
 * A fixed-position sprite showing the play icon while paused and the pause icon otherwise. The
 * choice is made once in the constructor, so a state change needs a new instance.
 */
package jp.co.renrafen.moneybird.sprites;

import android.graphics.Bitmap;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;
import jp.co.renrafen.moneybird.R;
import jp.co.renrafen.moneybird.Util;

public class PauseButton extends Sprite {

	/**
	 * PAUSE / PLAY　ボタン
	 */
	public PauseButton(GameView view, Game game, Boolean isPaused) {
		super(view, game);

		if(isPaused) {
			bitmap = Util.getScaledBitmapAlpha8(game, R.drawable.btn_play);
		}
		else {
			bitmap = Util.getScaledBitmapAlpha8(game, R.drawable.btn_pause);
		}

		// 画像サイズを2倍にリサイズする
		bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, false);

		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	@Override
	public void move() {
		// move does not animate anything; it pins the button 18 px from the top-left on every
		// tick.
		x = 18;
		y = 18;
	}
}
