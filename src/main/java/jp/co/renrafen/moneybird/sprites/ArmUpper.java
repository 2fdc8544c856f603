package jp.co.renrafen.moneybird.sprites;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;
import jp.co.renrafen.moneybird.R;
import jp.co.renrafen.moneybird.Util;

/**
 * An arm that reaches from the gap to the top of the screen.
 */
public class ArmUpper extends Sprite {

	public ArmUpper(GameView view, Game game) {
		super(view, game);
		bitmap = Util.getScaledBitmapAlpha8(game, R.drawable.arm);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void init(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
