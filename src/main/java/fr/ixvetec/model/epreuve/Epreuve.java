package fr.ixvetec.model.epreuve;

import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.balise.BaliseVector;

import java.util.Date;
import java.util.List;

/**
 * Implémente une épreuve.
 */
public abstract class Epreuve {

	/**
	 * Épreuves start empty, with no time limit, a 5-minute penalty interval and no penalty.
	 */
	private BaliseVector _baliseVector = new BaliseVector();

	/**
	 * Local model; null means the global model applies.
	 */
	private Balise _baliseModel;

	/**
	 * Shared reference passed by the subclass, never copied here.
	 */
	private final Balise _globalBaliseModel;

	private String _name = "";
	private LimitType _limitType = LimitType.SANSLIMITE;
	/**
	 * Epoch zero stands for a zero duration.
	 */
	private Date _durationLimit = new Date (0);

	private int _penaltyIntervalInMn = 5;
	private int _penaltyPoints = 0;
	private int _penaltyTimeInMn = 0;

	private boolean _variante = false;

	private boolean _backAndForth = false;

	protected Epreuve(Balise balise) {
		_globalBaliseModel = balise;
	}

	public BaliseVector getBaliseVector() {
		return _baliseVector;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setBaliseVector(BaliseVector baliseVector) {
		_baliseVector = baliseVector;
	}

	public abstract boolean isAscenseur();

	public abstract void setAscenseur(boolean ascenseur);

	public abstract String getIsAscenseurAsString();

	public boolean isBackAndForth() {
		return _backAndForth;
	}

	public void setBackAndForth(boolean backAndForth) {
		_backAndForth = backAndForth;
	}

	public String getIsBackAndForthAsString() {
		return _backAndForth ? "1" : "0";
	}

	/**
	 * Falls back to the global model when no local one is set. The returned object is live, so
	 * editing it changes that model.
	 */
	public Balise getBaliseModel() {
		if (_baliseModel == null) {
			return _globalBaliseModel;
		}
		return _baliseModel;
	}

	public Balise getLocalBaliseModel() {
		return _baliseModel;
	}

	/**
	 * Keeps a copy so later edits to the argument do not change this épreuve. Null clears the
	 * local model.
	 */
	public void setLocalBaliseModel(Balise baliseModel) {
		if (baliseModel == null) {
			_baliseModel = null;
		} else {
			_baliseModel = new Balise(baliseModel);
		}
	}

	public void removeLocalBaliseModel() {
		_baliseModel = null;
	}

	/**
	 * Renvoie le modèle de balise défini dans les préférences globales de la course.
	 *
	 * @return le modèle de balise global.
	 */
	public Balise getGlobalBaliseModel() {
		return _globalBaliseModel;
	}

	public int getTotalPoints() {
		return _baliseVector.getTotalPoints();
	}

	public abstract int getTimeMultiplier();

	public abstract void setTimeMultiplier(int timeMultiplier);

	public int[] getCodes() {
		// The array follows list order and has one entry per balise.
		int[] codes = new int[getNbBalises()];
		List<Balise> baliseVector = _baliseVector.getBaliseVector();
		for (int i = 0; i < baliseVector.size(); i++) {
			codes[i] = baliseVector.get(i).getNumber();
		}
		return codes;
	}

	public abstract boolean isTimed();

	public abstract void setTimed(boolean timed);

	public abstract String getIsTimeAsString();

	public int getPenaltyTimeInMn() {
		return _penaltyTimeInMn;
	}

	public void setPenaltyTimeInMn(int minutes) {
		_penaltyTimeInMn = minutes;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	public LimitType getLimitType() {
		return _limitType;
	}

	public void setLimitType(LimitType limitType) {
		_limitType = limitType;
	}

	/**
	 * Renvoie la date limite pour l'épreuve en temps en heure/course.
	 *
	 * @return La date limite.
	 */
	public abstract Date getTimeLimit();

	public abstract void setTimeLimit(Date timeLimit);

	public Date getDurationLimit() {
		return _durationLimit;
	}

	public void setDurationLimit(Date duration) {
		_durationLimit = duration;
	}

	public int getPenaltyIntervalInMn() {
		return _penaltyIntervalInMn;
	}

	public void setPenaltyIntervalInMn(int interval) {
		_penaltyIntervalInMn = interval;
	}

	public int getPenaltyPoints() {
		return _penaltyPoints;
	}

	public void setPenaltyPoints(int points) {
		_penaltyPoints = points;
	}

	public int getNbBalises() {
		return _baliseVector.getSize();
	}

	public abstract boolean isEnLigne();

	public abstract void setEnLigne(boolean enLigne);

	public abstract boolean isStartTheLastBaliseOfPreviousEpreuve();

	public abstract void setStartTheLastBaliseOfPreviousEpreuve(boolean startTheLastBaliseOfPreviousEpreuve);

	public abstract boolean isFinishTheFirstBaliseOfNextEpreuve();

	public abstract void setFinishTheFirstBaliseOfNextEpreuve(boolean finishTheFirstBaliseOfNextEpreuve);

	public abstract String getDebutEpreuve();

	public abstract String getFinEpreuve();

	public abstract String getIsCourseInRowAsString();

	public abstract boolean isToBeDoneAfterFinish();

	public abstract void setToBeDoneAfterFinish(boolean toBeDoneAfterFinish);

	public abstract String getDoneAfterFinishAsString();

	public abstract boolean isExclusiveWithNextEpreuve();

	public abstract void setExclusiveWithNextEpreuve(boolean exclusiveWithNextEpreuve);


	public abstract String getExclusiveWithNextEpreuveAsString();

	public abstract boolean isToBeDoneBeforeNextEpreuve();

	public abstract void setToBeDoneBeforeNextEpreuve(boolean toBeDoneBeforeNextEpreuve);

	public abstract String getIsBeforeNextEpreuveAsString();

	public abstract boolean isToBeDoneAfterPreviousEpreuve();

	public abstract void setToBeDoneAfterPreviousEpreuve(boolean toBeDoneAfterPreviousEpreuve);

	/**
	 * Indique si l'épreuve doit être réalisée à la suite de l'épreuve précédente.
	 *
	 * @return une chaîne indiquant si l'épreuve doit être réalisée à la suite de l'épreuve précédente.
	 */
	public abstract String getIsAfterPreviousEpreuveAsString();

	public boolean isVariante() {
		return _variante;
	}

	public void setVariante(boolean variante) {
		_variante = variante;
	}

	public String getVariantAsString() {
		return isVariante() ? "1" : "0";
	}

	/**
	 * Remplace le code de la balise indiquée.
	 *
	 * @param oldCode Le numéro de la balise à changer.
	 * @param newCode Le nouveau numéro de la balise.
	 */
	public void replaceBalise(int oldCode, int newCode) {
		_baliseVector.replaceBalise(oldCode, newCode);
	}

	public abstract EpreuveFactory getFactory();

	public abstract String getSymbol(boolean isSelected);

	/**
	 * Ajoute une balise à l'épreuve.
	 */
	public abstract void addBalise(Balise balise);

	/**
	 * Ajoute les balises à partir d'une liste de numéro.
	 * <br>
	 * Ne supprime pas les balises existantes.
	 * <br>
	 * Les balises sont ajoutées en fin de liste.
	 */
	public abstract void addBalisesFromNumbers(List<Integer> numbers);

	/**
	 * Calcule la durée de l'épreuve. <b>Le timeMultiplier n'est pas appliqué.</b>
	 *
	 * @param start la date de départ.
	 * @param end   la date d'arrivée.
	 *
	 * @return la durée de l'épreuve en ms.
	 */
	public abstract long computeDurationInMs(Date start, Date end);

	public abstract EpreuveType getType();

	/**
	 * Applique le modèle local à toutes les balises de l'épreuve.
	 */
	public void applyBaliseModelToAllBalises() {
		// Uses only the local model, with no fallback to the global one. If the list is non-empty,
		// a local model must be set.
		for (int i = 0; i < _baliseVector.getBaliseVector().size(); i++) {
			_baliseVector.getBaliseVector().get(i).applyModel(_baliseModel);
		}
	}

	/**
	 * These three helpers return 30 when the list is empty, as BaliseVector does.
	 */
	int getHigherBaliseNumber() {
		return _baliseVector.getHigherBaliseNumber();
	}

	int getLastBaliseNumber() {
		return _baliseVector.getLastBaliseNumber();
	}

	int getFirstBaliseNumber() {
		return _baliseVector.getFirstBaliseNumber();
	}

	abstract String toHtml(EpreuveVector epreuveVector);

	/**
	 * Production de la partie CSV pour l'épreuve.
	 *
	 * @return Une chaîne CSV de l'épreuve.
	 */
	String toCSV() {
		// Writes the name and then each balise number, all joined by ";". For example, épreuve A
		// with balises 31 and 45 gives A;31;45. Import reads this layout back.
		StringBuilder csv = new StringBuilder(_name);


		for (int i = 0; i < _baliseVector.getSize(); i++) {
			csv.append(";").append(_baliseVector.getBaliseVector().get(i).getNumber());
		}
		return csv.toString();
	}

}
