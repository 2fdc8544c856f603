/*
 * Shows a darkened copy of a given player bitmap centred in the view. The constructor renders the
 * copy once through a colour filter into a new bitmap, and move re-centres it on every tick.
 */
package jp.co.renrafen.moneybird.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;

public class TutorialPlayer extends Sprite {

	public TutorialPlayer(GameView view, Game game, Bitmap player) {
		super(view, game);

		// プレイヤー画像を暗くしたbitmapの生成
		Bitmap bitmapGrayScale = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmapGrayScale);
		Paint paint = new Paint();
		// Each RGB channel is multiplied by 0x88/0xFF and nothing is added, so 255 becomes 136
		// (about 53 percent). LightingColorFilter leaves alpha untouched, so transparent areas
		// stay transparent.
		ColorFilter filter = new LightingColorFilter(0xFF888888, 0x00000000);
		paint.setColorFilter(filter);
		canvas.drawBitmap(player, 0, 0, paint);

		bitmap = bitmapGrayScale;
		width = bitmap.getWidth();
		height = bitmap.getHeight();

	}

	@Override
	public void move() {
		x = view.getWidth()/2 - (width/2);
		y = view.getHeight()/ 2 - (height/2);

	}
}
