/*
 * A title logo sprite whose bitmap is loaded once and cached in a static field shared by every
 * instance. Each move recomputes its position from the current view size: centred horizontally,
 * with its top at a quarter of the view height.
 */
package jp.co.renrafen.moneybird.sprites;

import android.graphics.Bitmap;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;
import jp.co.renrafen.moneybird.R;
import jp.co.renrafen.moneybird.Util;

public class Title extends Sprite {

	public static Bitmap globalBitmap = null;

	public Title(GameView view, Game game) {
		super(view, game);

		if(globalBitmap == null) {
			globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.title_logo);
		}
		bitmap = globalBitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	@Override
	public void move() {
		x = view.getWidth()/2 - (width/2);
		y = view.getHeight()/ 4;
	}
}
