package fr.ixvetec.model.equipe;

import fr.ixvetec.model.SortType;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Teams of the race. Both add methods re-sort by bib after adding. getEquipeVector returns the
 * live Vector, so changes made through it skip the duplicate checks below.
 */
public final class EquipeVector
{
    private final Vector<Equipe> _equipeVector;

    public EquipeVector()
    {
        _equipeVector = new Vector<>();
    }

    public Vector<Equipe> getEquipeVector()
    {
        return _equipeVector;
    }

    public int getSize()
    {
        return _equipeVector.size();
    }

    /**
     * <p>Ajoute l'équipe au vecteur si l'équipe n'existe pas ou pas une autre, si il n'y a pas de même bib dans le vecteur (seulement si bib non vide !)
     * il n'y a pas de puce en commun avec une autre équipe dans le vecteur</p>
     * @param equipe l'équipe à ajouter
     * @return si l'opération a réussie ou non
     */
    public boolean addEquipeIfNotExistWithSamePuceAndBib(Equipe equipe)
    {
        // Rejects the team if any other team shares one of its non-empty puce ids, or if a team
        // with a different name already has the same non-empty bib. The same bib with the same
        // name passes this check.
        if (existsPuceFor(equipe) || existsAnotherEquipeWithSameBib(equipe.getBib(), equipe))
            return false;
        _equipeVector.add(equipe);
        // Any order set earlier with sortEquipes is replaced by bib order each time a team is
        // added.
        _equipeVector.sort(new EquipeComparator(SortType.DOSSARD));
        return true;
    }

    /**
     * Vérifie si une autre équipe possède déjà le dossard passé en argument
     * @param bib le dossard
     * @param equipe l'équipe
     * @return si une autre équipe possède déjà le dossard
     */
    public boolean existsAnotherEquipeWithSameBib(String bib, Equipe equipe)
    {
        // An empty bib never counts as taken, so several teams may have no bib.
        if (bib.isEmpty())
            return false;
        for (Equipe otherEquipe : _equipeVector)
            if (otherEquipe.getBib().equals(bib) && otherEquipe!=equipe && !equipe.getName().equals(otherEquipe.getName()))
                return true;
        return false;
    }

    /**
     * <p>Ajoute l'équipe au vecteur si l'équipe n'existe pas ou pas une autre, si il n'y a pas de même bib et de même nom dans le vecteur (seulement si bib non vide !)</p>
     * @param equipe l'équipe à ajouter
     * @return si l'opération a réussie ou non
     */
    public boolean addEquipeIfNotExistSameBibAndName(Equipe equipe)
    {
        // Only the same non-empty bib together with the same name rejects the team. Puce ids are
        // not checked on this path.
        if (_existsAnotherEquipeWithSameBibAndName(equipe))
            return false;
        _equipeVector.add(equipe);
        _equipeVector.sort(new EquipeComparator(SortType.DOSSARD));
        return true;
    }

    /**
     * Supprime l'équipe du vecteur avec tous ses résultats liés
     */
    public void removeEquipe(Equipe equipe)
    {
        // on supprime les résultats liés
        equipe.removePuceResult();
        // Linked results are removed first; the team is then removed from the vector, if present,
        // through Vector.remove.
        _equipeVector.remove(equipe);
    }

    /**
     * Retourne l'équipe du vecteur possèdant la puce id passé en argument
     * @param puceId le puceId de la puce à vérifier
     * @return l'équipe possèdant cette puce ou null si elle ne possène pas cette puce
     */
    public Equipe getEquipeFromPuceId(String puceId)
    {
        for (Equipe equipe : _equipeVector)
        {
            // The argument is trimmed and must be one of the team's ids; the first team in the current
            // order wins.
            if (equipe.containsPuceId(puceId.trim()))
                return equipe;
        }
        return null;
    }

    /**
     * Trie les équipes selon le mode de tri
     * @param sortType DOSSARD, NOM, CATEGORIE ou PUCE
     */
    public void sortEquipes(SortType sortType)
    {
        _equipeVector.sort(new EquipeComparator(sortType));
    }

    /**
     * Renumérote les dossards du vecteur d'équipe en utilisant un complément avant le numéro et un autre après
     * @param endTextToAdd complément après le numéro
     * @param startNumbering premier numéro
     * @param frontTextToAdd la chaîne de caractères à mettre avant le numéro
     */
    public void renumberEquipeBibs(String frontTextToAdd, int startNumbering, String endTextToAdd)
    {
        // Numbers follow the current order of the vector. For example ("A", 10, "-R") gives A10-R,
        // A11-R, and so on. Bibs are overwritten here without any duplicate check.
        for (int i = 0; i < _equipeVector.size(); i++)
            _equipeVector.get(i).setBib(frontTextToAdd + (startNumbering+i) + endTextToAdd);
    }

    /**
     * Retourne le dossard le plus haut (en nombre)
     * @return le dossard le plus haut (en nombre)
     */
    public String getMaxBibNumber()
    {
        // The result is "-1" for an empty vector. Empty bibs, which the add methods allow, are
        // skipped; every other bib must parse as an int, or Integer.parseInt throws
        // NumberFormatException. For bibs "3", "12" and "7" the result is "12", returned as stored.
        String max = "-1";
        for (Equipe equipe : _equipeVector)
        {
            if (!equipe.getBib().isEmpty() && Integer.parseInt(max) < Integer.parseInt(equipe.getBib()))
                max = equipe.getBib();
        }
        return max;
    }

    /**
     * <p>Retourne toutes les équipes dont le nom de l'équipe contient la chaîne partOfLowercaseName au format String</p>
     * @param partOfLowercaseName la chaîne à rechercher en minuscule !
     * @return une liste des équipes voulues
     */
    public List<Equipe> getAllEquipesThatNameContains(String partOfLowercaseName)
    {
        List<Equipe> equipeList = new ArrayList<>();
        for (Equipe equipe : _equipeVector)
        {
            // Only the team name is lowercased. An argument with uppercase letters can never match
            // a lowercase name.
            if (equipe.getName().toLowerCase().contains(partOfLowercaseName))
                equipeList.add(equipe);
        }
        return equipeList;
    }

    /**
     * Retourne toutes les équipes dont le puceId de la puce contient la chaîne partOfString au format String
     * @param partOfString la partie à rechercher dans la chaîne puceId
     * @return une liste des équipes voulues
     */
    public List<Equipe> getAllEquipeThatPuceIdContains(String partOfString)
    {
        List<Equipe> equipeList = new ArrayList<>();
        for (Equipe equipe : _equipeVector)
        {
            // This is a plain substring search on the joined ids, with no trimming of the
            // argument.
            if (equipe.getPuceIdsAsString().contains(partOfString))
                equipeList.add(equipe);
        }
        return equipeList;
    }

    /**
     * <p>Retourne toutes les équipes dont le nom de l'équipier contient la chaîne partOfEquipierName</p>
     * @param partOfEquipierName la chaîne à rechercher
     * @return une liste des équipes voulues
     */
    public List<Equipe> getEquipeVectorThatEquipierNameContains(String partOfEquipierName)
    {
        List<Equipe> equipeList = new ArrayList<>();
        for (Equipe equipe : _equipeVector)
        {
            if (equipe.containsEquipier(partOfEquipierName))
                equipeList.add(equipe);
        }
        return equipeList;
    }

    /**
     * Counts teams that have not arrived for this parcours and stage. Absent teams are never
     * counted.
     */
    public int getNotArrivedEquipes(Parcours parcours, Etape etape)
    {
        int result = 0;

        Vector<Equipe> equipes = getEquipeVector();
        for(Equipe equipe : equipes)
        {
            if(equipe.isAbsent())
                continue;
            if(!equipe.isArrived(parcours, etape))
                ++result;
        }

        return result;
    }

    /////////////////////////////////////////////
    // Equipe Vector checking                  //
    /////////////////////////////////////////////

    /**
     * Retourne si une autre équipe que celle passée en argument possède déjà ce code
     * @param equipe l'équipe à ne pas effectuer la recherche
     * @return si un autre équipe possède déjà ce code
     */
    public boolean existsPuceFor(String puceId, Equipe equipe)
    {
        for (Equipe otherEquipe : _equipeVector)
        {
            // The excluded team is compared by identity, not by equals.
            if (otherEquipe != equipe)
            {
                if (_existsPuceForEquipe(puceId, otherEquipe))
                    return true;
            }
        }
        return false;
    }

    /**
     * Retourne si une équipe possède déjà ce code
     * @return si une équipe possède déjà ce code
     */
    public boolean existsPuceFor(String puceId)
    {
        for (Equipe equipe : _equipeVector)
            if (_existsPuceForEquipe(puceId, equipe))
                return true;
        return false;
    }

    public boolean existsEquipe(Equipe equipe)
    {
        for (Equipe storedEquipe : _equipeVector)
        {
            // Compares by identity, so an equal but distinct object is not found.
            if (storedEquipe == equipe)
                return true;
        }
        return false;
    }

    @VisibleForTesting
    Equipe getEquipeFromBib(String bib)
    {
        for (Equipe equipe : _equipeVector)
        {
            if (equipe.getBib().equals(bib))
                return equipe;
        }
        return null;
    }

    /////////////////////////////////////////////
    // Equipe Vector checking (private methods)//
    /////////////////////////////////////////////

    /**
     * Vérifie s'il un autre équipe a le même dossard et nom
     * @param equipe l'équipe à vérifier
     * @return true si une autre équipe a le même dossard et nom
     */
    private boolean _existsAnotherEquipeWithSameBibAndName(Equipe equipe)
    {
        if (equipe.getBib().isEmpty())
            return false;
        for (Equipe otherEquipe : _equipeVector)
            if (otherEquipe.getBib().equals(equipe.getBib()) && otherEquipe != equipe && equipe.getName().equals(otherEquipe.getName()))
                return true;
        return false;
    }

    /**
     * Retourne si l'équipe passé en argument possède déjà ce code
     * @param puceId le puce id
     * @param equipe l'équipe
     * @return si l'équipe passé en argument possède déjà ce code
     */
    private boolean _existsPuceForEquipe(String puceId, Equipe equipe)
    {
        for (String id : equipe.getPuceIds())
            if (!id.isEmpty() && id.equals(puceId.trim()))
                return true;
        return false;
    }

    /**
     * Retourne si les deux équipes passées en arguments ont la même puce
     * @param comparedEquipe l'équipe à comparer
     * @param equipe la première équipe
     * @return si les deux équipes passées en arguments ont la même puce
     */
    private boolean _existsPuceForEquipe(Equipe comparedEquipe, Equipe equipe)
    {
        // True as soon as any single id of comparedEquipe is also held by equipe.
        for (String puceId : comparedEquipe.getPuceIds())
        {
            if (_existsPuceForEquipe(puceId, equipe))
                return true;
        }
        return false;
    }

    /**
     * Vérifie si une équipe possède déjà une puce en commun avec celle passée en argument
     * @param equipe l'équipe à vérifier
     * @return si une équipe possède déjà une puce en commun avec celle passée en argument
     */
    private boolean existsPuceFor(Equipe equipe)
    {
        for (Equipe otherEquipe : _equipeVector)
        {
            // Skips the team itself so that re-checking a team already in the vector does not
            // match its own puces.
            if (otherEquipe == equipe)
                continue;
            if (_existsPuceForEquipe(otherEquipe, equipe))
                return true;
        }
        return false;
    }
}
