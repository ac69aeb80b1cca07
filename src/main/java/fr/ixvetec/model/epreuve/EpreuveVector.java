/*
 * Holds the ordered epreuves of a course and answers questions about them: reordering,
 * case-insensitive name uniqueness, punched codes that match no balise, point totals and an HTML
 * list. The package-private neighbour queries (first, last before finish, previous and next codes)
 * find epreuves by identity (==). Epreuves call those queries while rendering, since toHtml hands
 * this object to each one. The copy constructor and createVariante duplicate epreuves through each
 * epreuve's own factory, which keeps the subtype.
 */
package fr.ixvetec.model.epreuve;

import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

public final class EpreuveVector {
	/*
	 * -------------------------------------------------------------------------
	 * Attributes Model
	 * -------------------------------------------------------------------------
	 */
	private final Vector<Epreuve> _epreuveVector = new Vector<>();

	/*
	 * -------------------------------------------------------------------------
	 * Constructors Model
	 * -------------------------------------------------------------------------
	 */
	public EpreuveVector() {
	}

	/**
	 * Each epreuve is rebuilt by its own factory, so a GelEpreuve stays a GelEpreuve and the two
	 * vectors share no Epreuve objects.
	 */
	public EpreuveVector(EpreuveVector epreuveVector) {
		for (final Epreuve epreuve : epreuveVector._epreuveVector) {
			_epreuveVector.add(epreuve.getFactory().createEpreuve(epreuve));
		}
	}

	/*
	 * -------------------------------------------------------------------------
	 * Get Methods Model
	 * -------------------------------------------------------------------------
	 */
	public Vector<Epreuve> getEpreuveVector() {
		// This is the live Vector, so changes made by the caller change this object.
		return _epreuveVector;
	}

	/*
	 * -------------------------------------------------------------------------
	 * Methods Model
	 * -------------------------------------------------------------------------
	 */
	public void moveUpEpreuve(Epreuve epreuve) {
		final int index = _epreuveVector.indexOf(epreuve);
		// The epreuve is inserted again one slot higher, which pushes the original to index+1, and
		// that original is then removed. Example [A,B,C] moving C: add at 1 gives [A,C,B,C],
		// remove 3 gives [A,C,B]. Index 0 (already first) and -1 (absent) do nothing.
		if (index > 0) {
			_epreuveVector.add(index - 1, epreuve);
			_epreuveVector.remove(index + 1);
		}
	}

	public void moveDownEpreuve(Epreuve epreuve) {
		final int index = _epreuveVector.indexOf(epreuve);
		// The epreuve is inserted two slots on, then the original at index is removed. Example
		// [A,B,C] moving A: add at 2 gives [A,B,A,C], remove 0 gives [B,A,C]. The last element
		// stays put.
		if (index < _epreuveVector.size() - 1) {
			_epreuveVector.add(index + 2, epreuve);
			_epreuveVector.remove(index);
		}
	}

	public void addEpreuve(Epreuve epreuve) {
		// An epreuve whose name is already present is dropped without any signal.
		if (_notExistsWithSameName(epreuve)) {
			_epreuveVector.add(epreuve);
		}
	}

	public void removeEpreuve(Epreuve epreuve) {
		_epreuveVector.remove(epreuve);
	}

	public int getSize() {
		return _epreuveVector.size();
	}

    public int getHigherBaliseNumber() {
        // The floor is 30, so an empty vector or one with only low balise numbers still returns
        // 30.
        int max = 30;
        for (final Epreuve epreuve : _epreuveVector) {
            if (epreuve.getHigherBaliseNumber() > max)
                max = epreuve.getHigherBaliseNumber();
        }
        return max;
    }

    /**
     * Groups punch times by code, only for codes that match no balise number in any epreuve. The
     * times for each code keep the order of the puce's partiels.
     */
    public Map<Integer, List<Date>> getExtraCodes(PuceResult puceResult) {
        final Map<Integer, List<Date>> result = new HashMap<>();
        List<Partiel> partiels = puceResult.getPuce().getPartiels();
        for (Partiel partiel : partiels) {
            if (!_existsCode(partiel.getCode())) {
                result.putIfAbsent(partiel.getCode(), new ArrayList<>());
                result.get(partiel.getCode()).add(partiel.getTimeAsDate());
            }
        }
        return result;
    }

    public int getTotalPoints() {
        int count = 0;
        for (final Epreuve epreuve : _epreuveVector) {
            count += epreuve.getTotalPoints();
        }
        return count;
    }

    public String toHtml() {
        final StringBuilder html = new StringBuilder("<ul>");
        for (final Epreuve epreuve : _epreuveVector) {
            html.append(epreuve.toHtml(this));
        }
        html.append("</ul>");
        return html.toString();
    }

    private boolean _existsCode(int code) {
        for (final Epreuve epreuve : _epreuveVector) {
            for (int j = 0; j < epreuve.getBaliseVector().getSize(); j++) {
                if (epreuve.getBaliseVector().getBaliseVector().get(j).getNumber() == code) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isFirstEpreuve(Epreuve epreuve) {
        if (!_epreuveVector.isEmpty())
            return epreuve == _epreuveVector.get(0);
        return false;
    }

    boolean isLastEpreuveBeforeFinish(Epreuve epreuve) {
        // True when this epreuve is not done after finish and either it is the final element or
        // the next one is done after finish. Example: flags [false,false,true]: only index 1
        // qualifies.
        if (epreuve == _epreuveVector.lastElement() && !epreuve.isToBeDoneAfterFinish())
            return true;
        if (_getEpreuveIndex(epreuve) < (_epreuveVector.size() - 1))
            return !epreuve.isToBeDoneAfterFinish()
                    && _epreuveVector.get(_getEpreuveIndex(epreuve) + 1).isToBeDoneAfterFinish();
        else
            return false;
    }

    /**
     * Matched by identity. An epreuve not in the list yields 30.
     */
    int getLastCodeOfPreviousEpreuve(Epreuve epreuve) {
        for (int i = 0; i < _epreuveVector.size(); i++)
            if (epreuve == _epreuveVector.get(i))
                return _epreuveVector.get(i - 1).getLastBaliseNumber();
        return 30;
    }

    int getFirstCodeOfNextEpreuve(Epreuve epreuve) {
        for (int i = 0; i < _epreuveVector.size(); i++)
            if (epreuve == _epreuveVector.get(i))
                return _epreuveVector.get(i + 1).getFirstBaliseNumber();
        return 30;
    }

    @VisibleForTesting
    int _getEpreuveIndex(Epreuve epreuve) {
        for (int i = 0; i < _epreuveVector.size(); i++)
            if (epreuve == _epreuveVector.get(i))
                return i;
        return -1;
    }

    /**
     * The given epreuve itself is skipped, so keeping one's own name while renaming is not a
     * clash. Only the argument is trimmed; stored names are only upper-cased.
     */
    public boolean existsWithSameName(String name, Epreuve epreuve) {
        final String trimmedUpperCaseName = name.trim().toUpperCase();
        for (final Epreuve otherEpreuve : _epreuveVector) {
            if (otherEpreuve != epreuve && otherEpreuve.getName().toUpperCase().equals(trimmedUpperCaseName)) {
                return true;
            }
        }
        return false;
    }

    public boolean existsWithSameName(String name) {
        final String trimmedUpperCase = name.trim().toUpperCase();
        for (final Epreuve epreuve : _epreuveVector) {
            if (epreuve.getName().toUpperCase().equals(trimmedUpperCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first case-insensitive match, or null. cloneEpreuves relies on the null.
     */
    Epreuve _getSameNameEpreuve(String name) {
        final String trimmedUpperCase = name.trim().toUpperCase();
        for (final Epreuve epreuve : _epreuveVector) {
            if (epreuve.getName().toUpperCase().equals(trimmedUpperCase)) {
                return epreuve;
            }
        }
        return null;
    }

    @VisibleForTesting
    boolean _notExistsWithSameName(Epreuve epreuve) {
        // The candidate's name is trimmed and upper-cased, so "abc " clashes with a stored "ABC".
        final String trimmedUpperCase = epreuve.getName().trim().toUpperCase();
        for (final Epreuve otherEpreuve : _epreuveVector) {
            if (otherEpreuve.getName().toUpperCase().equals(trimmedUpperCase)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only epreuves flagged variante are copied. The others are the same objects in both vectors,
     * so editing a non-variante epreuve affects both.
     */
    public EpreuveVector createVariante() {
        final EpreuveVector varianteVector = new EpreuveVector();
        for (final Epreuve epreuve : _epreuveVector) {
            if (epreuve.isVariante()) {
                varianteVector._epreuveVector.add(epreuve.getFactory().createEpreuve(epreuve));
            } else {
                varianteVector._epreuveVector.add(epreuve);
            }
        }
        return varianteVector;
    }

    public boolean existsEpreuve(Epreuve epreuve) {
        return _epreuveVector.contains(epreuve);
    }

    public void replaceEpreuve(Epreuve oldEpreuve, Epreuve newEpreuve) {
        // Replaces every occurrence found by identity. An absent oldEpreuve leaves the list
        // unchanged.
        _epreuveVector.replaceAll(element -> element == oldEpreuve ? newEpreuve : element);
    }

    public void cloneEpreuves(EpreuveVector otherEpreuves) {
        // The loop runs over a snapshot because the body removes and inserts in _epreuveVector.
        // Each non-variante epreuve with a same-named non-variante counterpart is swapped, at the
        // same index, for that counterpart object itself, not a copy.
        final List<Epreuve> epreuves = new ArrayList<>(_epreuveVector);
        for (final Epreuve epreuve : epreuves) {
            final Epreuve otherEpreuve = otherEpreuves._getSameNameEpreuve(epreuve.getName());
            if (otherEpreuve != null && !epreuve.isVariante() && !otherEpreuve.isVariante()) {
                final int index = _epreuveVector.indexOf(epreuve);
                _epreuveVector.remove(epreuve);
                _epreuveVector.add(index, otherEpreuve);
            }
        }
    }

    /**
     * Delegates to every epreuve, which changes the balises in place.
     */
    public void replaceBalise(int oldCode, int newCode) {
        for (final Epreuve epreuve : _epreuveVector) {
            epreuve.replaceBalise(oldCode, newCode);
        }
    }
}
