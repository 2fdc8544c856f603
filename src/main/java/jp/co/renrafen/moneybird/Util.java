package jp.co.renrafen.moneybird;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Util {

	/**
	 * The art is made for a screen 1920 pixels high.
	 */
	private static final float ART_SCREEN_HEIGHT = 1920f;

	/**
	 * Decodes a drawable with its colours and alpha, scaled so that its size follows the screen
	 * height.
	 */
	public static Bitmap getScaledBitmapAlpha8(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
		Bitmap art = BitmapFactory.decodeResource(context.getResources(), resId, options);

		float scale = context.getResources().getDisplayMetrics().heightPixels / ART_SCREEN_HEIGHT;
		int width = Math.max(1, Math.round(art.getWidth() * scale));
		int height = Math.max(1, Math.round(art.getHeight() * scale));
		return Bitmap.createScaledBitmap(art, width, height, true);
	}
}
