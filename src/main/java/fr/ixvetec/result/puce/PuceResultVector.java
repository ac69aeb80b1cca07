/*
 * Stores the puce results read for teams and answers lookups by parcours, etape, equipe and puce
 * id. Lookups compare parcours, etape and equipe by identity, while the deduplicating lists use
 * contains, that is equals. A result counts as the same as another when etape and equipe are the
 * same objects and the puce ids are equal, and addOrReplacePuceResult relies on this to keep one
 * entry per such key.
 */
package fr.ixvetec.result.puce;

import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

public final class PuceResultVector {

    private final List<PuceResult> _puceResultVector;

    public PuceResultVector() {
        _puceResultVector = new ArrayList<>();
    }

    public List<PuceResult> getPuceResultVector() {
        return _puceResultVector;
    }

    public void addPuceResult(PuceResult puceResult) {
        _puceResultVector.add(puceResult);
    }

    /**
     * The old entry is removed and the new one appended, so a replaced result moves to the end of
     * the list; parcours plays no part in the match.
     */
    public void addOrReplacePuceResult(PuceResult puceResult) {
        PuceResult oldPuceResult = existsPuceResult(puceResult);
        if (oldPuceResult != null) _puceResultVector.remove(oldPuceResult);
        _puceResultVector.add(puceResult);
    }

    public int getSize() {
        return _puceResultVector.size();
    }

    public void clear() {
        _puceResultVector.clear();
    }

    public void removePuceResult(PuceResult puceResult) {
        _puceResultVector.remove(puceResult);
    }

    public void removeEtape(Etape etape) {
        // i advances only when nothing is removed, since a removal shifts the next result into
        // slot i.
        for (int i = 0; i < _puceResultVector.size(); ) {
            if (_puceResultVector.get(i).getEtape() == etape) _puceResultVector.remove(i);
            else ++i;
        }
    }

    /**
     * Returns each parcours once, in order of first appearance among the results.
     */
    public Vector<Parcours> getAllParcours() {
        Vector<Parcours> result = new Vector<>();
        for (PuceResult puceResult : _puceResultVector) {
            if (!result.contains(puceResult.getParcours())) result.add(puceResult.getParcours());
        }

        return result;
    }

    public Vector<Etape> getEtapesForParcours(Parcours parcours) {
        Vector<Etape> result = new Vector<>();
        for (PuceResult puceResult : _puceResultVector) {
            // Parcours is matched by identity, while duplicate etapes are filtered with equals.
            if (puceResult.getParcours() == parcours && !result.contains(puceResult.getEtape()))
                result.add(puceResult.getEtape());
        }

        return result;
    }

    public Vector<Equipe> getEquipesForEtape(Etape etape) {
        Vector<Equipe> result = new Vector<>();
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getEtape() == etape && !result.contains(puceResult.getEquipe()))
                result.add(puceResult.getEquipe());
        }

        return result;
    }

    public PuceResult getPuceResult(Etape etape, Equipe equipe) {
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getEtape() == etape && puceResult.getEquipe() == equipe)
                return puceResult;
        }

        return null;
    }

    /**
     * Tries the ids in array order and returns the result for the first id that has one; null if
     * none matches or the array is empty.
     */
    public PuceResult getPuceResult(Parcours parcours, Etape etape, String[] puceIds) {
        for (String puceId : puceIds) {
            PuceResult puceResult = getPuceResult(parcours, etape, puceId);
            if (puceResult != null) return puceResult;
        }

        return null;
    }

    public PuceResult getPuceResult(Parcours parcours, Etape etape, String puceId) {
        for (PuceResult puceResult : _puceResultVector) {
            // The puce id is compared with equals on the stored id, and the other two keys by
            // identity.
            if (parcours == puceResult.getParcours() && etape == puceResult.getEtape() && puceResult.getPuce().getId().equals(puceId))
                return puceResult;
        }

        return null;
    }

    public PuceResult existsPuceResult(PuceResult puceResult) {
        for (PuceResult existingPuceResult : _puceResultVector) {
            if (_isSame(existingPuceResult, puceResult)) return existingPuceResult;
        }
        return null;
    }

    public void removePuceResultForParcours(Parcours parcours) {
        for (int i = 0; i < _puceResultVector.size(); ) {
            if (_puceResultVector.get(i).getParcours() == parcours) _puceResultVector.remove(i);
            else ++i;
        }
    }

    public void removePuceResultForEquipe(Equipe equipe) {
        for (int i = 0; i < _puceResultVector.size(); ) {
            if (_puceResultVector.get(i).getEquipe() == equipe) _puceResultVector.remove(i);
            else ++i;
        }
    }

    /**
     * True when a result exists for exactly these equipe, parcours and etape objects, whatever
     * puce was used.
     */
    public boolean isArrived(Equipe equipe, Parcours parcours, Etape etape) {
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getEtape() == etape && puceResult.getEquipe() == equipe && puceResult.getParcours() == parcours)
                return true;
        }
        return false;
    }

    public boolean existsPuceResult(Equipe equipe) {
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getEquipe() == equipe) return true;
        }

        return false;
    }

    /**
     * Matches the id on any parcours or etape.
     */
    public boolean existsPuceResultForId(String puceId) {
        for (PuceResult puceResult : _puceResultVector) {
            if (puceResult.getPuce().getId().equals(puceId)) return true;
        }

        return false;
    }

    @VisibleForTesting
    boolean _isSame(PuceResult puceResult1, PuceResult puceResult2) {
        return puceResult1.getEtape() == puceResult2.getEtape() && puceResult1.getEquipe() == puceResult2.getEquipe() && puceResult1.getPuce().getId().equals(puceResult2.getPuce().getId());
    }
}
