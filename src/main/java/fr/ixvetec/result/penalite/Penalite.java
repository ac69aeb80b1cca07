/*
 * Keeps a penalty's name, parcours and etape, plus a list of individual penalties keyed by a puce
 * id string. Lookups compare that string exactly, so "12,34" and "12, 34" are different keys, and
 * the first match in list order wins. addPenaliteIndividuelle keeps one entry per key. The getter
 * hands out the list itself, so entries added to it directly bypass that replacement.
 */
package fr.ixvetec.result.penalite;

import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import java.util.ArrayList;
import java.util.List;

/**
 * Named penalty of one etape of a parcours, holding the individual penalty of each equipe, found by the
 * puce ids of the equipe.
 */
public final class Penalite {

    private String _name = "";
    private Parcours _parcours;
    private Etape _etape;
    private final List<PenaliteIndividuelle> _penaliteIndividuelleVector = new ArrayList<>();

    public Penalite() {
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public Parcours getParcours() {
        return _parcours;
    }

    public void setParcours(Parcours parcours) {
        _parcours = parcours;
    }

    public Etape getEtape() {
        return _etape;
    }

    public void setEtape(Etape etape) {
        _etape = etape;
    }

    public List<PenaliteIndividuelle> getPenaliteIndividuelleVector() {
        return _penaliteIndividuelleVector;
    }

    /**
     * Replaces the individual penalty of the same puce ids, or adds it.
     */
    public void addPenaliteIndividuelle(PenaliteIndividuelle penaliteIndividuelle) {
        for (int i = 0; i < _penaliteIndividuelleVector.size(); i++) {
            // Keys are matched by string equality, so the replacement keeps the new entry's
            // position in the list.
            if (_penaliteIndividuelleVector.get(i).getPuceIds().equals(penaliteIndividuelle.getPuceIds())) {
                _penaliteIndividuelleVector.set(i, penaliteIndividuelle);
                return;
            }
        }
        _penaliteIndividuelleVector.add(penaliteIndividuelle);
    }

    /**
     * True only when an entry with exactly this puce id string exists.
     */
    public boolean hasPuce(String puceIds) {
        return getPenaliteIndividuelle(puceIds) != null;
    }

    public PenaliteIndividuelle getPenaliteIndividuelle(String puceIds) {
        for (PenaliteIndividuelle penaliteIndividuelle : _penaliteIndividuelleVector) {
            if (penaliteIndividuelle.getPuceIds().equals(puceIds)) {
                return penaliteIndividuelle;
            }
        }
        return null;
    }

    /**
     * An equipe with no entry gets 0 points rather than a failure.
     */
    public int getPoints(String puceIds) {
        PenaliteIndividuelle penaliteIndividuelle = getPenaliteIndividuelle(puceIds);
        return penaliteIndividuelle == null ? 0 : penaliteIndividuelle.getPoints();
    }

    /**
     * An equipe with no entry gets 0 seconds.
     */
    public int getTempsInS(String puceIds) {
        PenaliteIndividuelle penaliteIndividuelle = getPenaliteIndividuelle(puceIds);
        return penaliteIndividuelle == null ? 0 : penaliteIndividuelle.getTimeInS();
    }
}
