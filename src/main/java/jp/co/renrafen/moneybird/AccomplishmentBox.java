/*
 * Holds the current run's point count, which Game increments and reads.
 */
package jp.co.renrafen.moneybird;

public class AccomplishmentBox {
	int points;

	public AccomplishmentBox() {

	}
}
