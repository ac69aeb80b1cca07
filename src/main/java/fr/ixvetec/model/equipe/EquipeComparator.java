/*
 * Orders teams by one field chosen at construction: bib, name, category short name or chip ids
 * joined as a string. Bibs compare as text, so "10" sorts before "9".
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.model.SortType;

import java.util.Comparator;

final class EquipeComparator implements Comparator<Equipe>
{
    private final SortType _compareMode;

    EquipeComparator(SortType compareMode)
    {
        _compareMode = compareMode;
    }

    @Override
    public int compare(Equipe equipe1, Equipe equipe2)
    {
        switch (_compareMode)
        {
            case DOSSARD: return equipe1.getBib().compareTo(equipe2.getBib());
            case NOM:     return equipe1.getName().compareTo(equipe2.getName());
            case CATEGORIE: return equipe1.getCategorie().getShortName().compareTo(equipe2.getCategorie().getShortName());
            case PUCE:    return equipe1.getPuceIdsAsString().compareTo(equipe2.getPuceIdsAsString());
        }
        // Any SortType value without a case above reaches here and leaves the two teams equal.
        return 0;
    }
}
