/*
 * Shows the end-of-run results as a full-screen, non-cancelable dialog built from the "score"
 * argument. onCreateDialog reads that score, shows an interstitial ad and maps the back key to the
 * listener. onCreateView then loads the stored player name, image and continue flag from the
 * "score" preferences file, displays the score and best score, and wires the buttons. Start and
 * continue write points and the continue flag before dismissing and calling the listener; rank
 * goes to the listener and review opens the store page. Share builds a chooser with the score text
 * and, once storage write permission is granted, a PNG of the player image written by saveBitmap.
 */
package jp.co.renrafen.moneybird;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

public class GameOverView extends DialogFragment {
    public static final String ADFURIKUN_APPID = "YOUR_ADFURIKUN_INTERS_APP_ID";
	/**
	 * Every button handler and the back key call this directly, so setDialogListener must be
	 * called before the dialog is shown.
	 */
	private DialogListener listener = null;
	/**
	 * Set in onCreateDialog, which runs before onCreateView, so the view and the share text can
	 * use it.
	 */
	private int currentScore;
	private String playerName;
	/**
	 * Decoded from the stored player image; stays null when the stored bytes don't decode, and
	 * saveBitmap then refuses to save it.
	 */
	private Bitmap scoreImage;
	/**
	 * Mirrors the stored "continue" flag; true disables the continue button.
	 */
	private Boolean isContinue;

	private AdfurikunLayout adfurikunView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// フルスクリーンにしてるのでここ使う
		Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialogTheme);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setCancelable(false);

		// スコアの取得
		Bundle bundle = getArguments();
		// getInt yields 0 if the key is absent.
		currentScore = bundle.getInt("score");

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全面表示にする

		// ゲームオーバー時にインタースティシャル広告を表示
        AdfurikunIntersAd.addIntersAdSetting(getActivity(), ADFURIKUN_APPID, "", 2, 0, "", "");
		// Shown each time the dialog is created, so every game over displays an interstitial.
		AdfurikunIntersAd.showIntersAd(getActivity(), 0, null);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// どうしてもバックボタンを殺したいときはこれ
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dismiss();
					listener.backBtn();
					return true;
				}
				// Other keys fall through to the dialog's default handling.
				return false;
			}

		});
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//レイアウトの読み込み
		View view = inflater.inflate(R.layout.activity_gameover_view, null);

		// アドフリクン
		adfurikunView = view.findViewById(R.id.adfurikun);
		// AdfurikunLayoutにキーを設定します。
		adfurikunView.setAdfurikunAppKey("YOUR_ADFURIKUN_BANNER_APP_KEY");

		ImageView playerImage = view.findViewById(R.id.player);
		// スコアの再取得
		final SharedPreferences data = getActivity().getSharedPreferences("score", Context.MODE_PRIVATE);
		playerName = data.getString("playerName", "");
		// The player image is stored as Base64 text, so it is decoded back to bytes before
		// BitmapFactory turns them into a bitmap.
		byte[] byteImage = Base64.decode(data.getString("player", "").getBytes(), Base64.DEFAULT);
		isContinue = data.getBoolean("continue", false);


		// A bitmap left from an earlier onCreateView on this fragment is recycled before being
		// replaced, freeing its pixels.
		if(scoreImage != null){
			scoreImage.recycle();
		}

		// decodeByteArray returns null for bytes it can't decode, leaving scoreImage null for
		// saveBitmap to catch.
		scoreImage = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
		playerImage.setImageBitmap(scoreImage);

		// スコア表示
		TextView scoreText = view.findViewById(R.id.score);
		scoreText.setText(String.valueOf(currentScore));
		TextView bestScore = view.findViewById(R.id.bestScore);

		// つづきからボタン
		ImageButton continuButton = view.findViewById(R.id.continueBtn);

		// Continuing is allowed once: the continue click stores true and the start click stores
		// false, so after one continue the next game over shows this button disabled.
		if (isContinue) {
			continuButton.setEnabled(false);
			continuButton.setImageResource(R.drawable.btn_continue_enable);
		}

		// ベストスコア
		if (data.getInt("bestScore", 0) < currentScore) {
			// ベストスコアのセット
			bestScore.setText(String.valueOf(currentScore));

			SharedPreferences.Editor editor = data.edit();
			editor.putInt("bestScore", currentScore);
			editor.apply(); // 非同期のapplyを使う
		} else {
			bestScore.setText(String.valueOf(data.getInt("bestScore", 0)));
		}

		// スタートボタン押下時
		View startBtn = view.findViewById(R.id.startBtn);
		startBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// リセット ポイントを0にする
				SharedPreferences.Editor editor = data.edit();
				editor.putInt("points", 0);
                editor.putBoolean("continue", false);
				// commit writes synchronously, so points 0 and continue false are saved before the
				// listener is called.
				editor.commit();
				dismiss();
				GameOverView.this.listener.startBtn();
			}
		});

		// つづきからボタン押下時
		continuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = data.edit();
				// Stores the score as points with the continue flag set, e.g. ending at 15 stores
				// 15 and true.
				editor.putInt("points", currentScore);
                editor.putBoolean("continue", true);
				// As with start, commit finishes the write before the listener is called.
				editor.commit();
				dismiss();
				GameOverView.this.listener.continueBtn();
			}
		});

		// シェアボタン押下時
		View shareBtn = view.findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// ストレージに書き込み権限のチェック・許可
				boolean permitted = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

				// Without permission the share waits for onRequestPermissionsResult, which builds
				// the same chooser once the user answers.
				if (!permitted) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
				} else {
					String articleURL = "https://play.google.com/store/apps/details?id=jp.co.renrafen.moneybird";
					String articleTitle = "MoneyBird";
                    String sharedText = "【SCORE:" + currentScore + "]【" + playerName + "】　- MoneyBird -\n" + " " +articleURL;
                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
                    builder.setChooserTitle("シェアする");
                    builder.setSubject(articleTitle);
                    builder.setText(sharedText);
                    // If saving fails, the stack trace is printed and the chooser still opens with
                    // the text but no attached stream.
                    try {
						builder.setType("image/png");
						Uri uri = saveBitmap();
						builder.setStream(uri);
                    } catch (IOException e) {
						e.printStackTrace();
					}

					builder.startChooser();
				}
			}
		});

		// ランキング画面への遷移
		View rankBtn = view.findViewById(R.id.rankBtn);
		rankBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // gogle Play game のランキングリンクの起動
                GameOverView.this.listener.rank();
			}
		});

		// 評価画面から評価
		View reviewBtn = view.findViewById(R.id.reviewBtn);
		reviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Google Playストアへ飛ばす
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.co.renrafen.moneybird");
				Intent i = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(i);
			}
		});

		return view;
	}

	// ストレージへのアクセス権
	private static final int REQUEST_WRITE_STORAGE = 112;

	/**
	 * Finishes a share started without permission: the text is always included and the PNG only
	 * when the first grant result is granted; an empty result array counts as denied and falls
	 * back to plain text with a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_WRITE_STORAGE: { //ストレージ・アクセス
				String articleURL = "https://play.google.com/store/apps/details?id=jp.co.renrafen.moneybird";
				String articleTitle = "MoneyBird";
                String sharedText = "【SCORE:" + currentScore + "]【" + playerName + "】　- MoneyBird -\n" + " " + articleURL;

				ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
				builder.setChooserTitle("シェアする");
				builder.setSubject(articleTitle);
				builder.setText(sharedText);

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					builder.setType("image/png");
					try {
						Uri uri = saveBitmap();
						builder.setStream(uri);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// permission deny
					Toast.makeText(getActivity(), "写真へのアクセスを許可すると、画像の共有が出来ます。", Toast.LENGTH_LONG).show();
					builder.setType("text/plain");
				}
				builder.startChooser();
				break;
			}
		}
	}

	// ダイアログ要素のリスナーを取得
	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	public void removeDialogListener() {
		this.listener = null;
	}


	/**
	 * Bitmap を SDカードへ保存する
	 * @return 保存したファイルの Uri
	 */
	public Uri saveBitmap() throws IOException {
		// With no player image stored there is nothing to save; the share goes on with the text.
		if (scoreImage == null) {
			throw new IOException("No player image to save.");
		}

		// The MoneyBird folder sits at the root of external storage; mkdir creates only that last
		// level.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/MoneyBird/");
		try {
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (SecurityException s) {
			s.printStackTrace();
			// Rethrown after printing, so the caller sees the same failure.
			throw s;
		}

		// 現在時刻からファイル名を作る
		Date mDate = new Date();
		// File names come from the current time to the second, with a .png suffix, inside that
		// folder.
		SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = fileNameDate.format(mDate) + ".png";
		String AttachName = dir.getAbsolutePath() + "/" + fileName;

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(AttachName);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			scoreImage.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed on every path; an IOException from close also propagates to the
			// caller.
			if (out != null) {
				out.close();
			}
		}

		ContentValues values = new ContentValues();
		ContentResolver contentResolver = getActivity().getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.TITLE, fileName);
		// Recording the file path in the media store lists the image for other apps; the returned
		// Uri points at the written file itself, not at the media store row.
		values.put("_data", AttachName);
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return Uri.fromFile(new File(AttachName));
	}
}
