/*
 * Collects EpreuvePuceResult objects in insertion order; add builds each one, so all validation
 * and scoring run at add time, and getVector returns the backing list itself.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.List;

final class EpreuvePuceResultVector {
  private final List<EpreuvePuceResult> _epreuvePuceResultVector = new ArrayList<>();

  public List<EpreuvePuceResult> getVector() {
    return _epreuvePuceResultVector;
  }

  public void add(final Epreuve epreuve, final PuceResult puceResult) {
    _epreuvePuceResultVector.add(new EpreuvePuceResult(epreuve, puceResult));
  }
}
