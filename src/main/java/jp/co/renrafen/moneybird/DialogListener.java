/*
 * Callbacks the game-over dialog invokes for its start, continue, back and ranking actions.
 */
package jp.co.renrafen.moneybird;

import java.util.EventListener;

public interface DialogListener extends EventListener {
	public void startBtn();
	public void continueBtn();
	public void backBtn();
	public void rank();
}
