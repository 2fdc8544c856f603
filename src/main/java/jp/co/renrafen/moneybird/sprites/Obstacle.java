/*
 * Bundles an upper and a lower arm sprite into one obstacle that moves, draws and takes speed
 * changes as a unit. The constructor places both arms 100 px past the right screen edge, shifted
 * down by one shared random offset, with a vertical gap that narrows as the view's horizontal
 * speed rises. A collision counts if either arm hits, while off-screen and passed need both arms.
 * onPass gives one point per obstacle, guarded by isAlreadyPassed.
 */
package jp.co.renrafen.moneybird.sprites;

import android.graphics.Canvas;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;

public class Obstacle extends Sprite {

	private ArmUpper armUpper;
	private ArmLow armLow;
	public boolean isAlreadyPassed = false;

	/*
	 * spawnCat：上側の障害物の位置を決める画面高さの除数
	 * */
	public Obstacle(GameView view, Game game, int spawnCat) {
		super(view, game);

		armUpper = new ArmUpper(view, game);
		armLow = new ArmLow(view, game);

		initPos(spawnCat);
	}

	private void initPos(int spawnCat) {
		// ゲームの画面高さを取得し、四分割した値を取得
		int windowHeightSplit = game.getResources().getDisplayMetrics().heightPixels / 4;
		// Example on a 1600 px tall screen: the split is 400, so at speed 10 the gap is 390. At
		// speed 100 it would be 300, which the next check raises to the 320 px floor (1600/5).
		int windowHeightSplitGap = windowHeightSplit - view.getSpeedX();	// ゲーム進行に合わせて隙間を狭くする
		if(windowHeightSplitGap < game.getResources().getDisplayMetrics().heightPixels / 5) { // 上下の障害物の間に狭すぎる隙間を作らないよう制限
			windowHeightSplitGap = game.getResources().getDisplayMetrics().heightPixels / 5;
		}

		double randomNum = Math.random(); // 0-1.0の乱数
		// 画面高さの2/5以内のランダムなずれ
		int r = (int) (randomNum * game.getResources().getDisplayMetrics().heightPixels * 2 / 5);
		// Subtracting armUpper.height puts the upper arm's bottom edge at height/spawnCat + r, so
		// spawnCat must be non-zero. With spawnCat 4 on 1600 px and r 200, the bottom edge is at
		// 600.
		int y1 = game.getResources().getDisplayMetrics().heightPixels / spawnCat + r - armUpper.height;
		// The lower arm's top uses the same r, so both arms shift together and the gap between
		// them stays fixed for this obstacle.
		int y2 = game.getResources().getDisplayMetrics().heightPixels / 10 + r + windowHeightSplitGap;

		// x位置は画面幅MAX+100px、y位置はランダムな値
		armUpper.init(game.getResources().getDisplayMetrics().widthPixels + 100, y1);
		armLow.init(game.getResources().getDisplayMetrics().widthPixels + 100, y2);
	}

	@Override
	public void draw(Canvas canvas) {
		armUpper.draw(canvas);
		armLow.draw(canvas);

	}

	@Override
	public boolean isOutOfRange() {
		// Both arms must report out of range, so the obstacle is kept until its last arm leaves.
		return armUpper.isOutOfRange() && armLow.isOutOfRange();
	}

	@Override
	public boolean isColliding(Sprite obj) {
		return armUpper.isColliding(obj) || armLow.isColliding(obj);
	}

	@Override
	public void move() {
		armUpper.move();
		armLow.move();
	}

	@Override
	public void setSpeedX(float x) {
		armUpper.setSpeedX(x);
		armLow.setSpeedX(x);
	}

	@Override
	public boolean isPassed() {
		return armUpper.isPassed() && armLow.isPassed();
	}

	/*
	 * 初めて通過した時だけポイント+1
	 * */
	public void onPass() {
		if(!isAlreadyPassed){
			isAlreadyPassed = true;
			view.getGame().increasePoints();
		}
	}

	@Override
	public void onCollision() {
		super.onCollision();
	}

}
