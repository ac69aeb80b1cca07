/*
 * Makes freeze sections. createEpreuve wraps the model in a GelEpreuve. createBackEpreuve copies
 * an existing one, appends the localized back suffix to its name and reorders its first balise.
 */
package fr.ixvetec.model.epreuve;

import fr.ixvetec.L10n;
import fr.ixvetec.model.balise.Balise;

public final class GelEpreuveFactory extends EpreuveFactory {
    public Epreuve createEpreuve(Balise raidBaliseModel) {
        return new GelEpreuve(raidBaliseModel);
    }

    public Epreuve createBackEpreuve(Epreuve epreuve) {
        Epreuve epreuveBack = createEpreuve(epreuve);
        epreuveBack.setName(epreuveBack.getName() + " " + L10n.getString("back_epreuve"));
        if (epreuveBack.getBaliseVector().getSize() > 0)
            epreuveBack.getBaliseVector().moveDownBalise(0);
        return epreuveBack;
    }
}
