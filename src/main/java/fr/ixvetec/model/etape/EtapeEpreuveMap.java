package fr.ixvetec.model.etape;

import fr.ixvetec.model.balise.BaliseVector;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Maps each stage to its epreuves in insertion order. That order is the stage order used by
 * getEtapeVector and getCurrentEtape.
 */
public final class EtapeEpreuveMap
{
    // Table avec toutes étapes et leur liste d'epreuves
    final Map<Etape, EpreuveVector> _etapeEpreuveMap;

    public EtapeEpreuveMap()
    {
        // LinkedHashMap qui maintient l'ordre des éléments de la table de hashage que nous avons défini
        // le get/set/add/remove est en O(1) et l'itération en O(n), n le nombre d'éléments
        _etapeEpreuveMap = new LinkedHashMap<>();
    }

    public EtapeEpreuveMap createVariante()
    {
        EtapeEpreuveMap varianteEtapes = new EtapeEpreuveMap();
        for (Map.Entry<Etape, EpreuveVector> entry : _etapeEpreuveMap.entrySet())
        {
            // The stage is added before its epreuves are set, because setEpreuvesOfEtape uses
            // replace, which does nothing for a key that is absent.
            varianteEtapes.addEtape(entry.getKey());
            // The variant keeps the same Etape objects but gets a variant of each epreuve vector.
            varianteEtapes.setEpreuvesOfEtape(entry.getKey(), entry.getValue().createVariante());
        }
        return varianteEtapes;
    }

    public Vector<Etape> getEtapeVector()
    {
        // Returns a snapshot copy of the keys, so callers may remove stages while iterating over
        // it.
        return new Vector<>(_etapeEpreuveMap.keySet());
    }

    public EpreuveVector getEpreuvesOfEtape(Etape etape)
    {
        // Returns null for a stage not in the map. Methods below that use this result directly
        // throw NullPointerException in that case.
        return _etapeEpreuveMap.get(etape);
    }

    public void setEpreuvesOfEtape(Etape etape, EpreuveVector epreuveVector)
    {
        // A stage not in the map is silently ignored.
        _etapeEpreuveMap.replace(etape, epreuveVector);
    }

    public void addEtape(Etape etape)
    {
        // ajout d'une nouvelle étape si elle n'existera pas avec le même nom
        if (!existsAnotherEtapeWithSameName(etape.getName(), etape))
        {
            // le putIfAbsent ne remplace pas les épreuves d'une étape déjà présente
            _etapeEpreuveMap.putIfAbsent(etape, new EpreuveVector());
        }
    }

    public void removeEtape(Etape etape)
    {
        _etapeEpreuveMap.remove(etape);
    }

    public int getSize()
    {
        return _etapeEpreuveMap.size();
    }

    public boolean existsAnotherEtapeWithSameName(String etapeName, Etape etapeInit)
    {
        // Case is ignored and the argument is trimmed, but stored names are not. " etape1 "
        // matches a stored "ETAPE1" but not "Etape1 ".
        String etapeNameUpperCase = etapeName.trim().toUpperCase();
        for (Etape etape : _etapeEpreuveMap.keySet())
        {
            if (etape == etapeInit)
                continue;
            // on compare sans case !
            if (etape.getName().toUpperCase().equals(etapeNameUpperCase))
                return true;
        }
        return false;
    }

    public int getTotalPoints(Etape etape)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        return epreuveVector.getTotalPoints();
    }

    public int getFirstCodeOfNextEpreuve(Etape etape, Epreuve epreuve)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        // on recherche si une autre epreuve a été définie après
        for (int i = 0 ; i < (epreuveVector.getSize() - 1) ; i++)
        {
            if (epreuveVector.getEpreuveVector().get(i) == epreuve)
            {
                // Epreuve suivante existe, retourner le premier numéro de l'autre epreuve
                return epreuveVector.getEpreuveVector().get(i + 1).getBaliseVector().getFirstBaliseNumber();
            }
        }
        return 0;
    }

    public int getLastCodeOfPreviousEpreuve(Etape etape, Epreuve epreuve)
    {
        Vector<Epreuve> epreuveVector = _etapeEpreuveMap.get(etape).getEpreuveVector();
        // on recherche si une autre epreuve a été définie avant
        for (int i = 1 ; i < epreuveVector.size() ; i++)
        {
            if (epreuveVector.get(i) == epreuve) // epreuve trouvée
            {
                // si l'épreuve précédente est en aller-retour, on retourne son premier code
                Epreuve previousEpreuve = epreuveVector.get(i - 1);
                if (previousEpreuve.isBackAndForth())
                    return previousEpreuve.getBaliseVector().getFirstBaliseNumber();
                else // sinon, on retourne le dernier code
                    return previousEpreuve.getBaliseVector().getLastBaliseNumber();
            }
        }
        return 0;
    }

    public BaliseVector getBalisesOfNextEpreuve(Etape etape, Epreuve epreuve)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        // on recherche si une autre epreuve a été définie après
        for (int i = 0 ; i < (epreuveVector.getSize() - 1) ; i++)
        {
            if (epreuveVector.getEpreuveVector().get(i) == epreuve)
            {
                // Epreuve suivante existe, retourner la liste des balises de l'autre epreuve
                return epreuveVector.getEpreuveVector().get(i + 1).getBaliseVector();
            }
        }
        return null;
    }

    public BaliseVector getBalisesOfPreviousEpreuve(Etape etape, Epreuve epreuve)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        // on recherche si une autre epreuve a été définie avant
        for (int i = 1 ; i < epreuveVector.getSize() ; i++)
        {
            if (epreuveVector.getEpreuveVector().get(i) == epreuve) // epreuve trouvée
            {
                // Epreuve précédente existe, retourner la liste des balises de l'autre epreuve
                return epreuveVector.getEpreuveVector().get(i - 1).getBaliseVector();
            }
        }
        return null;
    }

    public boolean existsEpreuveName(Etape etape, String epreuveName)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        return epreuveVector.existsWithSameName(epreuveName);
    }

    public boolean existsAnotherEpreuveWithSameName(Etape etape, String epreuveName, Epreuve epreuveInit)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        return epreuveVector.existsWithSameName(epreuveName, epreuveInit);
    }

    public boolean existsEtape(Etape etape)
    {
        return _etapeEpreuveMap.containsKey(etape);
    }

    public Etape getEtapeFromName(String etapeName)
    {
        for (Etape etape : getEtapeVector())
        {
            // This match is exact and case-sensitive, unlike existsAnotherEtapeWithSameName.
            if (etape.getName().equals(etapeName))
                return etape;
        }
        return null;
    }

    public Etape getCurrentEtape()
    {
        // Returns the first unfinished stage in insertion order, or null when the map is empty or
        // every stage is finished.
        for (Etape etape : getEtapeVector())
        {
            if (!etape.isFinished())
            {
                return etape;
            }
        }
        return null;
    }

    /**
     * <p>Recherche sur tous les étapes s'il trouve la même épreuve que celle indiquée</p>
     * @param epreuve l'épreuve à rechercher
     * @return si l'épreuve passée en argument existe
     */
    public boolean existsEpreuve(Epreuve epreuve)
    {
        for (EpreuveVector epreuveVector : _etapeEpreuveMap.values())
        {
            if (epreuveVector.existsEpreuve(epreuve))
                return true;
        }
        return false;
    }

    public boolean isFirstEpreuveOfEtape(Etape etape, Epreuve epreuve)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        // An empty stage has no first epreuve, so the result is false.
        if (epreuveVector.getEpreuveVector().isEmpty()) // pas d'epreuves pour cette étape
            return false;
        return epreuveVector.getEpreuveVector().get(0) == epreuve;
    }

    public boolean isLastEpreuve(Etape etape, Epreuve epreuve)
    {
        EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
        // on recherche si la prochaine epreuve est une epreuve avec isToBeDoneAfterFinish
        for (int i = 0; i < epreuveVector.getSize(); i++)
        {
            if (epreuveVector.getEpreuveVector().get(i) == epreuve) // notre epreuve par rapport a une autre
            {
                // on verifie l'epreuve suivante à faire
                if (i + 1 < epreuveVector.getSize())
                {
                    // si l'epreuve suivante se fait après l'arrivée, notre epreuve est la dernière
                    if(epreuveVector.getEpreuveVector().get(i + 1).isToBeDoneAfterFinish())
                    {
                        return true;
                    }
                }
                else if (i + 1 == epreuveVector.getSize())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>Clones the epreuves of the parcours and replaces the epreuves of the etapeEpreuveMap variable</p>
     * @param parcoursEtapeEpreuveMap the parcours etapeEpreuveMap
     */
    public void cloneEpreuves(EtapeEpreuveMap parcoursEtapeEpreuveMap)
    {
        // The map is iterated over a copy because put with a new key during iteration would throw
        // ConcurrentModificationException.
        ArrayList<Map.Entry<Etape, EpreuveVector>> entrySetCopy = new ArrayList<>(_etapeEpreuveMap.entrySet());
        for (Map.Entry<Etape, EpreuveVector> entry : entrySetCopy)
        {
            Etape oldEtape = entry.getKey();
            EpreuveVector oldEpreuveVector = entry.getValue();

            // Stages are matched with the parcours only by exact name.
            Etape newEtape = parcoursEtapeEpreuveMap.getEtapeFromName(oldEtape.getName());
            if (newEtape != null)
            {
                EpreuveVector newEpreuveVector = parcoursEtapeEpreuveMap.getEpreuvesOfEtape(newEtape);
                oldEpreuveVector.cloneEpreuves(newEpreuveVector);
                // A new key is appended after the existing ones while the old key stays in place.
                // If newEtape is the same object, only the value is replaced and the order is
                // kept.
                _etapeEpreuveMap.put(newEtape, oldEpreuveVector);
            }
        }
        // Removes every stage that is not a key of the parcours map. This covers the replaced old
        // stages and the stages with no name match.
        for (Etape etape : getEtapeVector())
        {
            if (!parcoursEtapeEpreuveMap.existsEtape(etape))
                _etapeEpreuveMap.remove(etape);
        }
    }

    /**
     * Remplace toutes les balises sur toutes les épreuves du vecteur
     * @param baliseNumber le code de la balise
     * @param newBaliseNumber le nouveau code de la balise
     */
    public void replaceBalise(int baliseNumber, int newBaliseNumber)
    {
        for (EpreuveVector epreuveVector : _etapeEpreuveMap.values())
            epreuveVector.replaceBalise(baliseNumber, newBaliseNumber);
    }

    /**
     * <p>Fait une copie des étapes et des epreuves dans une nouvelle table</p>
     * @return a deep copy
     */
    public EtapeEpreuveMap deepCopy()
    {
        EtapeEpreuveMap copy = new EtapeEpreuveMap();
        for (Map.Entry<Etape, EpreuveVector> entry : _etapeEpreuveMap.entrySet())
        {
            // copie de l'étape
            Etape etape = entry.getKey();
            // Each stage is copied with its own cloned Dates. The put goes straight to the map,
            // bypassing the name check in addEtape.
            Etape newEtape = new Etape(etape);
            // vecteur d'epreuve
            copy._etapeEpreuveMap.put(newEtape, new EpreuveVector(entry.getValue()));
        }
        return copy;
    }

    /**
     * <p>Fait une copie des epreuves dans une nouvelle table en gardant les mêmes étapes</p>
     * @return a shallow copy
     */
    public EtapeEpreuveMap shallowCopy()
    {
        EtapeEpreuveMap copy = new EtapeEpreuveMap();
        for (Map.Entry<Etape, EpreuveVector> entry : _etapeEpreuveMap.entrySet())
        {
            // même étape (position dans le vecteur, classement, etc)
            Etape etape = entry.getKey();
            // vecteur d'epreuve
            copy._etapeEpreuveMap.put(etape, new EpreuveVector(entry.getValue()));
        }
        return copy;
    }
}
