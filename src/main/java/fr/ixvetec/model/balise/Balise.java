/*
 * Holds one control point's number, its punch bonus in points and seconds, its mispunch penalty in
 * points and seconds, and a freeze-time flag. The copy constructor duplicates every field.
 * applyModel copies only the four bonus and penalty values, and differsFrom compares only those
 * same four. toString builds localized text from the non-zero values, and toHtml wraps that text
 * in a list item.
 */
package fr.ixvetec.model.balise;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.DateTimeUtils;

public final class Balise {

	private int	_number;
	private int	_punchPointsBonus;
	private int	_punchTimeBonusInS;

	private int	_mispunchPointsPenalty;
	private int	_mispunchTimePenaltyInS;

	private boolean _freezeTime;

	public Balise(int number) {
		_number = number;
		_punchPointsBonus = 0;
		_punchTimeBonusInS = 0;
		_mispunchPointsPenalty = 0;
		_mispunchTimePenaltyInS = 0;
		_freezeTime = false;
	}

	public Balise() {
		// Delegates with 31 as the number, so a default instance starts with no bonus, no penalty
		// and the flag off.
		this(31);
	}

	public Balise(Balise balise) {
		_number = balise._number;
		_punchPointsBonus = balise._punchPointsBonus;
		_punchTimeBonusInS = balise._punchTimeBonusInS;
		_mispunchPointsPenalty = balise._mispunchPointsPenalty;
		_mispunchTimePenaltyInS = balise._mispunchTimePenaltyInS;
		_freezeTime = balise._freezeTime;
	}

	public int getNumber() {
		return _number;
	}

	public void setNumber(int number) {
		_number = number;
	}

	public boolean isPartOfGelEpreuve() {
		return _freezeTime;
	}

	public void setFreezeTime(boolean freezeTime) {
		_freezeTime = freezeTime;
	}

	public String getIsFreezeTimeAsString() {
		return _freezeTime ? "1" : "0";
	}

	public int getPunchPointsBonus() {
		return _punchPointsBonus;
	}

	public void setPunchPointsBonus(int points) {
		_punchPointsBonus = points;
	}

	public int getPunchTimeBonusInS() {
		return _punchTimeBonusInS;
	}

	public void setPunchTimeBonusInS(int time) {
		_punchTimeBonusInS = time;
	}

	public int getMispunchPointsPenalty() {
		return _mispunchPointsPenalty;
	}

	public void setMispunchPointsPenalty(int points) {
		_mispunchPointsPenalty = points;
	}

	public int getMispunchTimePenaltyInS() {
		return _mispunchTimePenaltyInS;
	}

	public void setMispunchTimePenaltyInS(int time) {
		_mispunchTimePenaltyInS = time;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(L10n.getString("balise.html.title", _number)).append(" ");
		// Points take precedence. With 10 points and 30 s, the text is the points bonus, then " et
		// " and the 30000 ms time, then "; ". With 0 points and 30 s, only the time-bonus text is
		// added and no "; " follows.
		if (_punchPointsBonus != 0) {
			text.append(L10n.getString("balise.html.bonus_points", _punchPointsBonus));
			if (_punchTimeBonusInS != 0) {
				// Multiplying by 1000L makes the product a long, so large second counts do not
				// overflow int.
				text.append(" et ").append(DateTimeUtils.millisecondsToString(_punchTimeBonusInS * 1000L));
			}
			text.append("; ");
		} else if (_punchTimeBonusInS != 0) {
			text.append(L10n.getString("balise.html.bonus_time", DateTimeUtils.millisecondsToString(_punchTimeBonusInS * 1000L)));
		}

		if (_mispunchPointsPenalty != 0) {
			text.append(L10n.getString("balise.html.penalty_points", _mispunchPointsPenalty));
			if (_mispunchTimePenaltyInS != 0) {
				text.append(" et ").append(DateTimeUtils.millisecondsToString(_mispunchTimePenaltyInS * 1000L));
			}
			text.append("; ");
		} else if (_mispunchTimePenaltyInS != 0) {
			text.append(L10n.getString("balise.html.penalty_time", DateTimeUtils.millisecondsToString(_mispunchTimePenaltyInS * 1000L)));
		}


		return text.toString();
	}

	/**
	 * Number and freeze flag stay as they are, so a model can be applied to an existing control
	 * point without renumbering it.
	 */
	public void applyModel(Balise balise) {
		setPunchPointsBonus(balise.getPunchPointsBonus());
		setPunchTimeBonusInS(balise.getPunchTimeBonusInS());
		setMispunchPointsPenalty(balise.getMispunchPointsPenalty());
		setMispunchTimePenaltyInS(balise.getMispunchTimePenaltyInS());
	}

	public boolean differsFrom(Balise balise) {
		// A null argument counts as different, and the number and freeze flag take no part in the
		// comparison.
		if (balise == null) {
			return true;
		}
		return _punchPointsBonus != balise._punchPointsBonus
				|| _punchTimeBonusInS != balise._punchTimeBonusInS
				|| _mispunchPointsPenalty != balise._mispunchPointsPenalty
				|| _mispunchTimePenaltyInS != balise._mispunchTimePenaltyInS;
	}

	String toHtml() {
		return "<li>" + this + "</li>";
	}

}
