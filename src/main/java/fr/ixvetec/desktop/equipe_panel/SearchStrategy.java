package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

/**
 * Maps a query string to the matching teams; each search tab gets its own strategy.
 */
@ExcludeFromJacocoGeneratedReport
interface SearchStrategy {
   /**
    * Search method.
    * 
    * @param query query string
    * @return the list of teams found
    */
   EquipeVector getEquipes(String query);
}
