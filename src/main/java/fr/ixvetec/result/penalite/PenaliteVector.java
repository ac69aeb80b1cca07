/*
 * Keeps the penalties of a competition in insertion order and answers per-etape queries on them.
 * Etapes are matched by identity everywhere. The sanction totals match parcours by name and add up
 * the signed points or seconds of every individual entry that lists the given puce id.
 */
package fr.ixvetec.result.penalite;

import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import java.util.ArrayList;
import java.util.List;

public final class PenaliteVector {

    private final List<Penalite> _penaliteVector;

    public PenaliteVector() {
        _penaliteVector = new ArrayList<>();
    }

    public void add(Penalite penalite) {
        _penaliteVector.add(penalite);
    }

    public void remove(Penalite penalite) {
        _penaliteVector.remove(penalite);
    }

    public void clear() {
        _penaliteVector.clear();
    }

    /**
     * Returns the live list, so changes made through it affect this vector.
     */
    public List<Penalite> getPenaliteVector() {
        return _penaliteVector;
    }

    public void removeEtape(Etape etape) {
        // The index advances only when nothing was removed, because a removal shifts the next
        // entry into position i.
        for (int i = 0; i < _penaliteVector.size(); ) {
            if (_penaliteVector.get(i).getEtape() == etape) _penaliteVector.remove(i);
            else ++i;
        }
    }

    /**
     * index counts only the entries of the given etape, so index 1 is the second penalty of that
     * etape; null when that etape has fewer entries.
     */
    public Penalite getPenaliteAt(Etape etape, int index) {
        int etapeIndex = 0;
        for (Penalite penalite : _penaliteVector) {
            if (penalite.getEtape() == etape) {
                if (etapeIndex == index) return penalite;
                else ++etapeIndex;
            }
        }

        return null;
    }

    public List<String> getPenaltyNamesForEtape(Etape etape) {
        List<String> result = new ArrayList<>();

        for (Penalite penalite : _penaliteVector)
            if (penalite.getEtape() == etape) result.add(penalite.getName());

        return result;
    }

    /**
     * Parcours match by name and etape by identity. puceId matches one of the comma-separated ids of
     * each entry, and every matching entry adds its signed points.
     */
    public int getSanctionPoints(Parcours parcours, Etape etape, String puceId) {
        int count = 0;
        for (Penalite penalite : _penaliteVector) {
            if (penalite.getParcours().hasSameNameAs(parcours) && penalite.getEtape() == etape) {
                List<PenaliteIndividuelle> penaliteIndividuelleVector = penalite.getPenaliteIndividuelleVector();
                for (PenaliteIndividuelle penaliteIndividuelle : penaliteIndividuelleVector) {
                    // The id list is trimmed, then split on commas with any surrounding spaces, so
                    // " 12 , 34" yields 12 and 34, each matched to puceId as an exact string.
                    if (List.of(penaliteIndividuelle.getPuceIds().trim().split("\\s*,\\s*")).contains(puceId)) count += penaliteIndividuelle.getPoints();
                }
            }
        }
        return count;
    }

    /**
     * Same matching as the points total, summing the seconds instead; with no match the result is
     * 0.
     */
    public int getSanctionTimeInS(Parcours parcours, Etape etape, String puceId) {
        int count = 0;
        for (Penalite penalite : _penaliteVector) {
            if (penalite.getParcours().hasSameNameAs(parcours) && penalite.getEtape() == etape) {
                List<PenaliteIndividuelle> penaliteIndividuelles = penalite.getPenaliteIndividuelleVector();
                for (PenaliteIndividuelle penaliteIndividuelle : penaliteIndividuelles) {
                    if (List.of(penaliteIndividuelle.getPuceIds().trim().split("\\s*,\\s*")).contains(puceId))
                        count += penaliteIndividuelle.getTimeInS();
                }
            }
        }
        return count;
    }
}
