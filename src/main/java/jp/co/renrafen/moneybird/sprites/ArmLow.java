package jp.co.renrafen.moneybird.sprites;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;

/**
 * The same arm as ArmUpper, reaching from the gap to the bottom of the screen.
 */
public class ArmLow extends ArmUpper {

	public ArmLow(GameView view, Game game) {
		super(view, game);
	}
}
