/*
 * Holds the per-chip course results in one list, merging each stage result into the entry for its
 * chip id. It also provides the in-place sort and the one-per-bib filter used by ParcoursResult.
 * getPuceParcoursResults returns the live list, which callers reorder and rank directly.
 */
package fr.ixvetec.result.parcours;

import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

final class PuceParcoursResultVector {
    private final List<PuceParcoursResult> _puceParcoursResults;

    PuceParcoursResultVector() {
        _puceParcoursResults = new ArrayList<>();
    }

    @VisibleForTesting
    PuceParcoursResultVector(List<PuceParcoursResult> vector) {
        _puceParcoursResults = vector;
    }

    List<PuceParcoursResult> getPuceParcoursResults() {
        return _puceParcoursResults;
    }

    void addResult(EtapePuceResult etapeResult, PuceResult puceResult) {
        PuceParcoursResult parcoursResult = _getOrAddPuceParcoursResult(puceResult);
        parcoursResult.calculateResultData(etapeResult, puceResult);
    }

    @VisibleForTesting
    PuceParcoursResult _getOrAddPuceParcoursResult(final PuceResult puceResult) {
        for (final PuceParcoursResult puceParcoursResult : _puceParcoursResults) {
            if (puceParcoursResult.getPuceId().equals(puceResult.getPuce().getId())) {
                return puceParcoursResult;
            }
        }

        PuceParcoursResult puceParcoursResult = new PuceParcoursResult(puceResult.getParcours(), puceResult.getEquipe(), puceResult.getPuce().getId());
        _puceParcoursResults.add(puceParcoursResult);
        return puceParcoursResult;
    }

    void sort() {
        // A null comparator sorts by the elements' compareTo. List.sort is stable, so entries that
        // compare equal keep their insertion order.
        _puceParcoursResults.sort(null);
    }

    void keepOnlyWorstResultForEquipe() {
        _keepOnlyWorstResultForEquipe(_puceParcoursResults);
    }

    /**
     * Removes every result whose non-empty bib appears again later in the list,
     * so only the last occurrence of each bib remains.
     */
    @VisibleForTesting
    static void _keepOnlyWorstResultForEquipe(List<PuceParcoursResult> puceParcoursResults) {
        // After a removal, i is decremented so the entry that moved into slot i is checked too.
        // Example: bibs [7, 3, 7] become [3, 7]. Entries with an empty bib are never removed.
        for (int i = 0; i < puceParcoursResults.size(); i++) {
            String bib = puceParcoursResults.get(i).getEquipe().getBib();
            if (!bib.isEmpty() && _existsBib(puceParcoursResults, i + 1, bib)) {
                puceParcoursResults.remove(i);
                i--;
            }
        }
    }

    private static boolean _existsBib(List<PuceParcoursResult> equipeResults, int index, String bib) {
        for (int i = index; i < equipeResults.size(); i++) {
            if (equipeResults.get(i).getEquipe().getBib().equals(bib)) {
                return true;
            }
        }
        return false;
    }
}
