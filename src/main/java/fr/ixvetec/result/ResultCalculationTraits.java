/*
 * Default helpers that reorder, prune and number a list of etape results in place, where a rank of
 * -1 marks a non-classified entry. They mutate the caller's list, so it must be modifiable.
 */
package fr.ixvetec.result;

import fr.ixvetec.result.data.EtapePuceResult;

import java.util.List;

public interface ResultCalculationTraits
{
    /**
     * Each of the size() passes either keeps the element at index or rotates it to the tail, so
     * both groups keep their order; e.g. ranks [-1, 3, -1, 5] become [3, 5, -1, -1].
     */
    default void moveNonClassifiedEquipesAtTheEnd(final List<EtapePuceResult> data)
    {
        int index = 0;
        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(index).getRank() == -1)
            {
                data.add(data.get(index));
                data.remove(index);
            }
            else
            {
                index++;
            }
        }
    }

    /**
     * Searches from index inclusive to the end.
     */
    default boolean existsBib(final List<EtapePuceResult> data, final int index, final String bib)
    {
        for (int i = index; i < data.size(); i++)
        {
            if (data.get(i).getEquipeBib().equals(bib))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rank is position plus one, so equal scores still get distinct ranks, and -1 entries are
     * counted as positions; classified ranks run from 1 without gaps only when non-classified
     * entries are already at the end.
     */
    default void rankClassifiedEquipes(final List<EtapePuceResult> equipeResults)
    {
        for (int i = 0; i < equipeResults.size(); i++)
        {
            if (equipeResults.get(i).getRank() > -1)
            {
                equipeResults.get(i).setRank(i + 1);
            }
        }
    }

    /**
     * Removes an entry whenever its bib appears later, so the last occurrence of each non-empty
     * bib survives and empty bibs are all kept; e.g. bibs [A, B, A] become [B, A].
     */
    default void keepOnlyWorstResultForEquipe(final List<EtapePuceResult> data)
    {
        int i = 0;
        while(i < data.size())
        {
            final String bib = data.get(i).getEquipeBib();
            if (!bib.isEmpty())
            {
                if (existsBib(data, i + 1, bib))
                {
                    // i stays put because the next entry has shifted into position i.
                    data.remove(i);
                }
                else
                {
                    i++;
                }
            }
            else
            {
                i++;
            }
        }
    }
}
