/*
 * Builds the player sprite, whose four-frame sprite sheet and display name depend on a treasure
 * level rounded down to a multiple of five. The image and name go into static fields, so each new
 * Player overwrites them for every reader. Each move first advances the animation frame, then lets
 * PlayableCharacter move the sprite. dead slows frame stepping from 2 to 3 before the parent's
 * death handling. getPlayerBitmap cuts out the first frame of the sheet for use elsewhere.
 */
package jp.co.renrafen.moneybird.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jp.co.renrafen.moneybird.Game;
import jp.co.renrafen.moneybird.GameView;
import jp.co.renrafen.moneybird.R;
import jp.co.renrafen.moneybird.Util;

public class Player extends PlayableCharacter {
	public static Bitmap globalBitmap = null;
	public static String playerName;	// プレイヤーキャラの名前
	private static int sound = -1;

	public Player(GameView view, Game game, int treasureLevel) {
		super(view, game);

		// ポイントを5刻みに切り捨てる（4以下は0）
		if(treasureLevel > 4) treasureLevel = (treasureLevel / 5) * 5;
		else treasureLevel = 0;

		// ポイントに応じて自キャラの画像と名前を変更
		globalBitmap = null;
		// The level is already rounded here: 23 becomes 20 ("100円"), while 3 or any negative value
		// becomes 0 ("1円").
		switch(treasureLevel){
			case 0:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_coin1);
				playerName = "1円";
				break;
			case 5:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_coin5);
				playerName = "5円";
				break;
			case 10:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_coin10);
				playerName = "10円";
				break;
			case 15:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_coin50);
				playerName = "50円";
				break;
			case 20:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_coin100);
				playerName = "100円";
				break;
			case 25:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_coin500);
				playerName = "500円";
				break;
			case 30:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_satsu1000);
				playerName = "1000円";
				break;
			case 35:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_satsu2000);
				playerName = "2000円";
				break;
			case 40:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_satsu5000);
				playerName = "5000円";
				break;
			case 45:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_satsu1man);
				playerName = "10000円";
				break;
			case 50:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_satsu10man);
				playerName = "10万円";
				break;
			case 55:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_satsu100man);
				playerName = "100万円";
				break;
			case 60:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_satsu1000man);
				playerName = "1000万円";
				break;
			case 65:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_gold5kman);
				playerName = "5000万円";
				break;
			case 70:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_1oku5kman);
				playerName = "1億5000万円";
				break;
			case 75:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_gold3oku);
				playerName = "3億円";
				break;
			case 80:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_treasurebox);
				playerName = "宝箱";
				break;
			case 85:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_mtfuji);
				playerName = "富士山";
				break;
			case 90:
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_japan);
				playerName = "日本列島";
				break;
			case 95:
			// Any rounded level of 95 or more, for example 100 or 130, lands here and keeps the
			// earth image.
			default:	// 100点以上も地球のまま
				globalBitmap = Util.getScaledBitmapAlpha8(game, R.drawable.player_theearth);
				playerName = "地球";
				break;
		}
		bitmap = globalBitmap;

		// The sheet holds four frames side by side, so a 400 px wide sheet gives a 100 px frame.
		// colNr must stay equal to this divisor, because getPlayerBitmap divides by colNr.
		width = bitmap.getWidth() / 4;	// スプライトシートの一コマ分の幅
		colNr = 4;						// スプライトシートのコマ数
		height = bitmap.getHeight();	// 画像の高さ
		frameTime = 2;					// コマ送りの間隔

		// 初期位置セット（画面の縦中央）
		y = game.getResources().getDisplayMetrics().heightPixels / 2;
	}

	@Override
	public void onTap() {
		super.onTap();
	}

	@Override
	public void move() {
		changeToNextFrame();
		super.move();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

	}

	@Override
	public void dead() {
		// Set before super.dead so that any frame stepping during death uses the slower interval
		// of 3.
		frameTime = 3;

		super.dead();
	}

	@Override
	public Bitmap getPlayerBitmap() {

		// Returns a new bitmap holding only the leftmost frame, cut with the same divisor, colNr,
		// used for width.
		return Bitmap.createBitmap(bitmap, 0 , 0, bitmap.getWidth()/ colNr, bitmap.getHeight());
	}

	@Override
	public String getPlayerName() {
		// Returns the static name, which reflects the most recently constructed Player.
		return playerName;
	}

}
