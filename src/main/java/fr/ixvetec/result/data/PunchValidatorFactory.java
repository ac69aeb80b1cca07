/*
 * Chooses the punch validation strategy from the epreuve's flags. The ascenseur check comes first,
 * so an epreuve flagged both ascenseur and en ligne gets the ascenseur strategy; anything flagged
 * as neither falls back to the score strategy. Only the ascenseur strategy receives the
 * back-and-forth flag, and all arguments are handed over without change.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.model.epreuve.Epreuve;

import java.util.List;

class PunchValidatorFactory {
    static IPunchValidatorStrategy createPunchValidator(final Epreuve epreuve,
                                                        final int[] epreuveBaliseCodes,
                                                        final List<Integer> punchedBaliseCodes,
                                                        final List<Long> balisePunchTimesInMs)
    {
        if (epreuve.isAscenseur())
        {
            return new EpreuveEnAscenseurStrategy(epreuveBaliseCodes,
                    punchedBaliseCodes,
                    balisePunchTimesInMs,
                    epreuve.isBackAndForth());
        }

        if (epreuve.isEnLigne())
        {
            return new EpreuveEnLigneStrategy(epreuveBaliseCodes,
                    punchedBaliseCodes,
                    balisePunchTimesInMs);
        }

        return new EpreuveAuScoreStrategy(epreuveBaliseCodes,
                punchedBaliseCodes,
                balisePunchTimesInMs);
    }
}
