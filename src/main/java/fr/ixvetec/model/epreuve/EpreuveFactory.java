/*
 * Builds Epreuve objects for each EpreuveType. Subclasses supply createEpreuve(Balise) and
 * createBackEpreuve, and every other overload funnels into that one abstract hook: no argument
 * passes a null model, a GlobalSettings passes its balise model, and an existing epreuve is copied
 * field by field. getFactoryFromType picks the subclass factory for a type. Because the copy goes
 * through the new object's own setters, a subtype whose setters ignore some values keeps its fixed
 * values in the copy.
 */
package fr.ixvetec.model.epreuve;

import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.balise.BaliseVector;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.VisibleForTesting;

public abstract class EpreuveFactory {
    /**
     * Create an empty epreuve. Use only for testing !
     *
     * @return a new epreuve
     */
    @VisibleForTesting
    public Epreuve createEpreuve() {
        return this.createEpreuve((Balise) null);
    }

    public abstract Epreuve createEpreuve(Balise raidBaliseModel);

    public Epreuve createEpreuve(GlobalSettings globalSettings) {
        return createEpreuve(globalSettings.getBaliseModel());
    }

    public Epreuve createEpreuve(Epreuve oldEpreuve) {
        // The copy keeps the old global model and then sets every attribute through the new
        // object's setters. The two Dates are cloned so that changing a Date object held by the
        // copy does not reach the original. A null time or duration limit would throw at clone().
        Epreuve newEpreuve = this.createEpreuve(oldEpreuve.getGlobalBaliseModel());
        newEpreuve.setLocalBaliseModel(oldEpreuve.getLocalBaliseModel());
        newEpreuve.setBaliseVector(new BaliseVector(oldEpreuve.getBaliseVector()));
        newEpreuve.setName(oldEpreuve.getName());
        newEpreuve.setLimitType(oldEpreuve.getLimitType());
        newEpreuve.setTimeLimit((Date) oldEpreuve.getTimeLimit().clone());
        newEpreuve.setDurationLimit((Date) oldEpreuve.getDurationLimit().clone());
        newEpreuve.setTimeMultiplier(oldEpreuve.getTimeMultiplier());
        newEpreuve.setPenaltyIntervalInMn(oldEpreuve.getPenaltyIntervalInMn());
        newEpreuve.setPenaltyPoints(oldEpreuve.getPenaltyPoints());
        newEpreuve.setPenaltyTimeInMn(oldEpreuve.getPenaltyTimeInMn());
        newEpreuve.setTimed(oldEpreuve.isTimed());
        newEpreuve.setEnLigne(oldEpreuve.isEnLigne());
        newEpreuve.setStartTheLastBaliseOfPreviousEpreuve(oldEpreuve.isStartTheLastBaliseOfPreviousEpreuve());
        newEpreuve.setFinishTheFirstBaliseOfNextEpreuve(oldEpreuve.isFinishTheFirstBaliseOfNextEpreuve());
        newEpreuve.setToBeDoneAfterFinish(oldEpreuve.isToBeDoneAfterFinish());
        newEpreuve.setToBeDoneBeforeNextEpreuve(oldEpreuve.isToBeDoneBeforeNextEpreuve());
        newEpreuve.setToBeDoneAfterPreviousEpreuve(oldEpreuve.isToBeDoneAfterPreviousEpreuve());
        newEpreuve.setExclusiveWithNextEpreuve(oldEpreuve.isExclusiveWithNextEpreuve());
        newEpreuve.setVariante(oldEpreuve.isVariante());
        newEpreuve.setBackAndForth(oldEpreuve.isBackAndForth());
        newEpreuve.setAscenseur(oldEpreuve.isAscenseur());
        return newEpreuve;
    }

    public static EpreuveFactory getFactoryFromType(EpreuveType type) {
        // A null type throws NullPointerException. Each call returns a new factory instance.
        return switch (Objects.requireNonNull(type)) {
            case GEL -> new GelEpreuveFactory();
            case EPREUVE -> new StandardEpreuveFactory();
        };
    }

    public abstract Epreuve createBackEpreuve(Epreuve epreuve);
}
