/*
 * Models a freeze section: an epreuve that stops the clock between its first and last balise.
 * Every balise it holds is marked freezeTime, and it keeps at most two. Many attributes are
 * pinned: their getters return constants (timed, ascenseur, multiplier 1, no time-of-day limit,
 * not done after finish, no neighbour linking), and their setters do nothing.
 * EpreuveFactory.createEpreuve(Epreuve) copies through these setters, so a copy keeps the pinned
 * values. computeDurationInMs always returns 0.
 */
package fr.ixvetec.model.epreuve;

import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.balise.BaliseVector;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public final class GelEpreuve extends Epreuve {

    /**
     * This cap is checked by addBalise and addBalisesFromNumbers. setBaliseVector enforces it
     * separately by trimming.
     */
    private static final int MAX_BALISE_NUMBER = 2;

    public GelEpreuve(Balise globalBaliseModel) {
        super(globalBaliseModel);
    }

    @Override
    public void setBaliseVector(BaliseVector baliseVector) {
        Vector<Balise> balises = baliseVector.getBaliseVector();
        int last = balises.size() - 1;
        // Trims the caller's vector in place, keeping only index 0 and the last index. Example
        // [31,32,33,34] becomes [31,34]. A single balise has last 0 and is kept; an empty vector
        // stays empty.
        balises.removeIf(balise -> (balises.indexOf(balise) != 0) && (balises.indexOf(balise) != last));
        // replaceAll is used only to set freezeTime on each kept balise, returning the same
        // object.
        balises.replaceAll(balise -> {
            balise.setFreezeTime(true);
            return balise;
        });
        super.setBaliseVector(baliseVector);
    }

    @Override
    public boolean isAscenseur() {
        return true;
    }

    @Override
    public void setAscenseur(boolean value) {
        /* Cannot be changed */
    }

    @Override
    public String getIsAscenseurAsString() {
        return "1";
    }

    @Override
    public int getTimeMultiplier() {
        return 1;
    }

    @Override
    public void setTimeMultiplier(int timeMultiplier) {
        /* Cannot be changed */
    }

    @Override
    public boolean isTimed() {
        return true;
    }

    @Override
    public void setTimed(boolean timed) {
        /* Cannot be changed */
    }

    @Override
    public String getIsTimeAsString() {
        return "1";
    }

    /**
     * Any other limit type is passed on. A request for AVECLIMITEHORAIRE leaves the previous type
     * unchanged.
     */
    @Override
    public void setLimitType(LimitType limitType) {
        /* A time-of-day limit is not allowed */
        if (limitType != LimitType.AVECLIMITEHORAIRE)
            super.setLimitType(limitType);
    }

    @Override
    public Date getTimeLimit() {
        // Always NO_TIME, because setTimeLimit discards its argument.
        return DateTimeUtils.NO_TIME;
    }

    @Override
    public void setTimeLimit(Date timeLimit) {
        /* Cannot be changed */
    }

    @Override
    public boolean isEnLigne() {
        return false;
    }

    @Override
    public void setEnLigne(boolean enLigne) {
        /* Cannot be changed */
    }

    @Override
    public boolean isStartTheLastBaliseOfPreviousEpreuve() {
        return false;
    }

    @Override
    public void setStartTheLastBaliseOfPreviousEpreuve(boolean firstBaliseStartOfEpreuve) {
        /* Cannot be changed */
    }

    @Override
    public boolean isFinishTheFirstBaliseOfNextEpreuve() {
        return false;
    }

    @Override
    public void setFinishTheFirstBaliseOfNextEpreuve(boolean finishOfEpreuve) {
        /* Cannot be changed */
    }

    @Override
    public String getDebutEpreuve() {
        return "0";
    }

    @Override
    public String getFinEpreuve() {
        return "0";
    }

    @Override
    public String getIsCourseInRowAsString() {
        return "0";
    }

    @Override
    public boolean isToBeDoneAfterFinish() {
        return false;
    }

    @Override
    public void setToBeDoneAfterFinish(boolean value) {
        /* Cannot be changed */
    }

    @Override
    public String getDoneAfterFinishAsString() {
        return "0";
    }

    @Override
    public boolean isExclusiveWithNextEpreuve() {
        return false;
    }

    @Override
    public void setExclusiveWithNextEpreuve(boolean exclusiveWithNextEpreuve) {
        /* Cannot be changed */
    }

    @Override
    public String getExclusiveWithNextEpreuveAsString() {
        return "0";
    }

    @Override
    public boolean isToBeDoneBeforeNextEpreuve() {
        return false;
    }

    @Override
    public void setToBeDoneBeforeNextEpreuve(boolean toBeDoneBeforeNextEpreuve) {
        /* Cannot be changed */
    }

    @Override
    public String getIsBeforeNextEpreuveAsString() {
        return "0";
    }

    @Override
    public boolean isToBeDoneAfterPreviousEpreuve() {
        return false;
    }

    @Override
    public void setToBeDoneAfterPreviousEpreuve(boolean toBeDoneAfterPreviousEpreuve) {
        /* Cannot be changed */
    }

    @Override
    public String getIsAfterPreviousEpreuveAsString() {
        return "0";
    }

    @Override
    public EpreuveFactory getFactory() {
        // The EpreuveVector copy constructor and createVariante reach GelEpreuveFactory through
        // this method, so copies stay freeze sections.
        return new GelEpreuveFactory();
    }

    @Override
    public String getSymbol(boolean isSelected) {
        final String color = isSelected ? "#00dddd" : "#00aaaa";
        return "<span style='color:" + color + ";font-weight:bold;font-size:medium'>&#10052; </span>";
    }

    @Override
    public void addBalise(Balise balise) {
        // The flag is set before the size check, so a balise refused because two are already held
        // still comes back flagged.
        balise.setFreezeTime(true);
        if (getBaliseVector().getSize() < MAX_BALISE_NUMBER)
            getBaliseVector().addBalise(balise);
    }

    @Override
    public void addBalisesFromNumbers(List<Integer> numberList) {
        // Each number becomes a new Balise with the model applied. Numbers that arrive once two
        // balises are held are ignored, so [31,32,33] keeps 31 and 32.
        for (final int number : numberList) {
            final Balise balise = new Balise(number);
            balise.setFreezeTime(true);
            balise.applyModel(getBaliseModel());
            if (getBaliseVector().getSize() < MAX_BALISE_NUMBER)
                getBaliseVector().addBalise(balise);
        }
    }

    @Override
    public long computeDurationInMs(Date startTime, Date finishTime) {
        return 0;
    }

    @Override
    public EpreuveType getType() {
        return EpreuveType.GEL;
    }

    @Override
    String toHtml(EpreuveVector epreuves) {
        final StringBuilder html = new StringBuilder();
        html.append("<li><b>Section de gel : ").append(this.getName()).append("</b><br>");
        switch (getLimitType()) {
            case SANSLIMITE -> html.append("Sans limite de temps.");
            // Penalty minutes are turned into milliseconds with a long factor to avoid int
            // overflow. Example: 5 mn gives 300000 ms.
            case AVECLIMITETEMPS ->
                html.append("Avec limite de durée à ").append(DateTimeUtils.dateToString(this.getDurationLimit()))
                            .append(" et pénalité de ").append(this.getPenaltyPoints()).append(" points et ")
                            .append(DateTimeUtils.millisecondsToString(this.getPenaltyTimeInMn() * 60000L)).append(" par ")
                            .append(this.getPenaltyIntervalInMn()).append(" mn de dépassement.");
            case AVECLIMITEHORAIRE ->
                html.append("Avec limite horaire à ").append(DateTimeUtils.dateToString(this.getTimeLimit()))
                            .append(" et pénalité de ").append(this.getPenaltyPoints()).append(" points et ")
                            .append(DateTimeUtils.millisecondsToString(this.getPenaltyTimeInMn() * 60000L)).append(" par ")
                            .append(this.getPenaltyIntervalInMn()).append(" mn de dépassement.");
        }
        html.append("<br>");
        html.append("Gel du chronomètre entre ");
        // With the two-balise cap, these first and last numbers are the freeze start and end.
        html.append("la balise ").append(this.getBaliseVector().getFirstBaliseNumber()).append(" et ");
        html.append("la balise ").append(this.getBaliseVector().getLastBaliseNumber()).append(".");
        html.append("<br>");
        html.append(this.getBaliseVector().toHtml());
        return html.toString();
    }
}
