/*
 * Holds the ordered list of parcours and answers lookups over it: by name, exact or with
 * diacritics stripped, by equipe, puce id, epreuve, etape or variante name. Most searches walk
 * each parcours and then each variante of its variante vector. They return the first hit in vector
 * order, or null or false when nothing matches. Adding goes through a case-insensitive name check,
 * but getParcoursVector returns the backing Vector itself, so additions made through it skip that
 * check.
 */
package fr.ixvetec.model.parcours;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursVector
{
    /**
     * Insertion order is kept, and it decides which parcours wins when several match a lookup.
     */
    private final Vector<Parcours> _parcoursVector = new Vector<>();

    public Vector<Parcours> getParcoursVector()
    {
        return _parcoursVector;
    }

    /**
     * A parcours whose name matches an existing one, ignoring case and the new name's surrounding
     * spaces, is dropped without notice; e.g. adding " Rouge " when "rouge" exists does nothing.
     */
    public void addParcours(Parcours parcours)
    {
        if (_notExistsWithSameName(parcours.getName()))
        {
            _parcoursVector.add(parcours);
        }
    }

    /**
     * Exact, case-sensitive match with no trimming; returns the first such parcours or null.
     */
    public Parcours getParcoursFromName(String name)
    {
        for (Parcours parcours:_parcoursVector)
        {
            if (parcours.getName().equals(name))
            {
                return parcours;
            }
        }
        return null;
    }

    /**
     * Strips diacritics from both the query and each stored name before comparing, so a name
     * written with or without accents finds the same parcours.
     */
    public Parcours getParcoursFromNameWithoutDiacritic(String name)
    {
        String nameWithoutDiacritic = DiacriticUtils.removeDiacritic(name);
        for (Parcours parcours:_parcoursVector)
        {
            String parcoursNameWithoutDiacritic = DiacriticUtils.removeDiacritic(parcours.getName());
            if (parcoursNameWithoutDiacritic.equals(nameWithoutDiacritic))
            {
                return parcours;
            }
        }
        return null;
    }

    public int getSize()
    {
        return _parcoursVector.size();
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException when index is outside 0 to getSize() - 1.
     */
    public String getNameAtIndex(int index)
    {
        return  _parcoursVector.get(index).getName();
    }

    /**
     * Returns the first parcours having any variante that contains the equipe, or null.
     */
    public Parcours getParcoursOfEquipe(Equipe equipe)
    {
        for (Parcours parcours : _parcoursVector)
        {
            for(ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector())
            {
                if (variante.containsEquipe(equipe))
                {
                    return parcours;
                }
            }
        }
        return null;
    }

    /**
     * Concatenates each parcours' own HTML in vector order; an empty vector gives an empty string.
     */
    public String toHtml()
    {
        final StringBuilder string = new StringBuilder();
        for (Parcours parcours:_parcoursVector)
        {
            string.append(parcours.toHtml());
        }
        return string.toString();
    }

    /**
     * Compares the trimmed name exactly and case-sensitively, and skips the given parcours by
     * reference, so checking a parcours against its own current name returns false.
     */
    public boolean existsAnotherParcoursWithSameName(String name, Parcours parcours)
    {
        final String trimmedName = name.trim();
        for (Parcours otherParcours: _parcoursVector)
        {
            if (otherParcours.getName().equals(trimmedName) && otherParcours != parcours)
            {
                return true;
            }
        }
        return false;
    }

    public void removeParcours(Parcours parcours)
    {
        _parcoursVector.remove(parcours);
    }

    public void clear()
    {
        _parcoursVector.clear();
    }

    /**
     * Leaves this vector unchanged; the result is whatever the variante's equipe vector returns
     * from addEquipeIfNotExistWithSamePuceAndBib.
     */
    public boolean addEquipeInParcours(ParcoursVariante variante, Equipe equipe)
    {
        return variante.getEquipeVector().addEquipeIfNotExistWithSamePuceAndBib(equipe);
    }

    /**
     * Asks each variante of each parcours in turn and stops at the first true; the equipe is
     * passed on unchanged to the variante check.
     */
    public boolean existsPuceId(final String puceId, Equipe equipe)
    {
        for (Parcours parcours : _parcoursVector)
        {
            for (ParcoursVariante varianteParcours : parcours.getVarianteVector().getVarianteParcoursVector())
            {
                if (varianteParcours.existsPuceId(puceId, equipe))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean existsPuceFromId(final String puceId)
    {
        for (Parcours parcours : _parcoursVector)
        {
            for (ParcoursVariante varianteParcours : parcours.getVarianteVector().getVarianteParcoursVector())
            {
                if (varianteParcours.existsPuceId(puceId))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same walk as existsPuceFromId, but returns the parcours owning the first matching variante.
     */
    public Parcours getParcoursFromPuceId(final String puceId)
    {
        for (Parcours parcours : _parcoursVector)
        {
            for (ParcoursVariante varianteParcours : parcours.getVarianteVector().getVarianteParcoursVector())
            {
                if (varianteParcours.existsPuceId(puceId))
                {
                    return parcours;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-null equipe that any variante reports for this puce id.
     */
    public Equipe getEquipeFromPuceId(final String puceId)
    {
        for (Parcours parcours : _parcoursVector)
        {
            for (ParcoursVariante varianteParcours : parcours.getVarianteVector().getVarianteParcoursVector())
            {
                Equipe equipe = varianteParcours.getEquipeFromPuceId(puceId);
                if (equipe != null)
                {
                    return equipe;
                }
            }
        }
        return null;
    }

    public Parcours getParcoursFromEpreuve(Epreuve epreuve)
    {
        for(Parcours parcours : _parcoursVector)
        {
            if (parcours.existsEpreuve(epreuve))
            {
                return parcours;
            }
        }
        return null;
    }

    public Parcours getParcoursFromEtape(Etape etape)
    {
        for(Parcours parcours : _parcoursVector)
        {
            if (parcours.existsEtape(etape))
            {
                return parcours;
            }
        }
        return null;
    }

    /**
     * Delegates the lookup to each parcours' variante vector and returns the first variante found
     * across all parcours.
     */
    public ParcoursVariante getVarianteParcoursFromNameWithoutDiacritic(final String name)
    {
        for (Parcours parcours : _parcoursVector)
        {
            final ParcoursVariante variante = parcours.getVarianteVector().getVarianteParcoursFromNameWithoutDiacritic(name);
            if (variante != null)
            {
                return variante;
            }
        }
        return null;
    }

    public @VisibleForTesting ParcoursVariante getVarianteParcoursFromName(final String name)
    {
        for (Parcours parcours : _parcoursVector)
        {
            final ParcoursVariante variante = parcours.getVarianteVector().getVarianteParcoursFromName(name);
            if (variante != null)
            {
                return variante;
            }
        }
        return null;
    }

    /**
     * A name clash reported by any parcours counts, not only one in the parcours owning the
     * variante.
     */
    public boolean existsAnotherVarianteWithSameName(final String varianteName, final ParcoursVariante variante)
    {
        for (Parcours parcours : _parcoursVector)
        {
            if (parcours.existsAnotherVarianteWithSameName(varianteName, variante))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike existsAnotherParcoursWithSameName, this ignores case; only the argument is trimmed,
     * and stored names are compared as they are.
     */
    @VisibleForTesting
    boolean _notExistsWithSameName(final String name)
    {
        final String trimmedName = name.trim().toLowerCase();
        for (Parcours parcours:_parcoursVector)
        {
            if (parcours.getName().toLowerCase().equals(trimmedName))
            {
                return false;
            }
        }
        return true;
    }
}
