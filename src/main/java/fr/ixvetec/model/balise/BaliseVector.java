/*
 * Keeps an ordered list of control points and provides reordering, renumbering, point totals and
 * HTML output over it. The first, last and highest number queries fall back to 30 when the list is
 * empty, and the highest also returns 30 when every number is lower.
 */
package fr.ixvetec.model.balise;

import java.util.Vector;

/**
 * Implémente la liste de balise d'une épreuve.
 */
public final class BaliseVector {

	private final Vector<Balise> _baliseVector = new Vector<>();

	public BaliseVector() {
		// nothing to do
	}

	/**
	 * Each element is copied through the Balise copy constructor, so editing the copy leaves the
	 * source untouched.
	 */
	public BaliseVector(BaliseVector baliseVector) {
		for (Balise balise : baliseVector._baliseVector) {
			_baliseVector.add(new Balise(balise));
		}
	}

	/**
	 * Returns the live vector, so changes made by callers alter this list.
	 */
	public Vector<Balise> getBaliseVector() {
		return _baliseVector;
	}

	public void addBalise(Balise balise) {
		_baliseVector.add(balise);
	}

	public void removeBalise(Balise balise) {
		_baliseVector.remove(balise);
	}

	public int getSize() {
		return _baliseVector.size();
	}

	public void moveUpBalise(int index) {
		if (index > 0) {
			Balise balise = _baliseVector.get(index);
			// Inserting first shifts the original up one place: [A,B,C] with index 2 becomes
			// [A,C,B,C], and removing index 3 leaves [A,C,B].
			_baliseVector.add(index - 1, balise);
			_baliseVector.remove(index + 1);
		}
	}

	public void moveDownBalise(int index) {
		if (index < _baliseVector.size() - 1) {
			Balise balise = _baliseVector.get(index);
			// [A,B,C] with index 0 becomes [A,B,A,C] after the insert, and removing index 0 leaves
			// [B,A,C].
			_baliseVector.add(index + 2, balise);
			_baliseVector.remove(index);
		}
	}

	public int getTotalPoints() {
		int total = 0;
		for (Balise balise : _baliseVector) {
			// Negative bonuses are skipped rather than subtracted.
			if (balise.getPunchPointsBonus() > 0) {
				total += balise.getPunchPointsBonus();
			}
		}
		return total;
	}

	public int getFirstBaliseNumber() {
		if (getSize() > 0) {
			return _baliseVector.get(0).getNumber();
		}
		return 30;
	}

	public int getLastBaliseNumber() {
		if (getSize() > 0) {
			return _baliseVector.getLast().getNumber();
		}
		return 30;
	}

	public int getHigherBaliseNumber() {
		int number = 30;
		for (Balise balise : _baliseVector) {
			if (balise.getNumber() > number) {
				number = balise.getNumber();
			}
		}
		return number;
	}

	public String toHtml() {
		StringBuilder html = new StringBuilder("<ul>");
		for (Balise balise : _baliseVector) {
			html.append(balise.toHtml());
		}
		html.append("</ul>");
		return html.toString();
	}

	/**
	 * Remplace le code de la balise indiquée.
	 *
	 * @param oldCode Le numéro de la balise à changer.
	 * @param newCode Le nouveau numéro de la balise.
	 */
	public void replaceBalise(int oldCode, int newCode) {
		for (Balise balise : _baliseVector) {
			if (balise.getNumber() == oldCode) {
				balise.setNumber(newCode);
			}
		}
	}
}
