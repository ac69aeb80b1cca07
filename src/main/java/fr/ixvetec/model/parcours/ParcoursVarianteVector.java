/*
 * An ordered container holds the variantes of one course. The fan-out methods apply one change to
 * each variante in vector order, while the lookup methods return the first matching variante or
 * team, or null when none matches. Name checks differ: exact lookup, lookup after diacritic
 * removal, a case-sensitive duplicate test that skips one variante by reference, and a trimmed,
 * case-insensitive test used when adding.
 */
package fr.ixvetec.model.parcours;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursVarianteVector {

    /**
     * The getter exposes this live vector, and Parcours.addVariante adds to it directly.
     */
    private final Vector<ParcoursVariante> _parcoursVarianteVector = new Vector<>();

    public ParcoursVarianteVector() {
    }

    public ParcoursVarianteVector(ParcoursVarianteVector varianteVector) {
        for (ParcoursVariante variante : varianteVector.getVarianteParcoursVector()) {
            // Each copy gets a time-suffixed name and an empty team vector.
            _parcoursVarianteVector.add(new ParcoursVariante(variante));
        }
    }

    public Vector<ParcoursVariante> getVarianteParcoursVector() {
        return _parcoursVarianteVector;
    }

    public ParcoursVariante getVarianteParcoursFromName(String name) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            // The comparison is exact and case-sensitive, and the first match wins.
            if (variante.getName().equals(name)) {
                return variante;
            }
        }
        return null;
    }

    public ParcoursVariante getVarianteParcoursFromNameWithoutDiacritic(String name) {
        String nameWithoutDiacritic = DiacriticUtils.removeDiacritic(name);
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            // handle parcours with diacritic
            String varianteNameWithoutDiacritic = DiacriticUtils.removeDiacritic(variante.getName());
            // Both names pass through DiacriticUtils.removeDiacritic first, and the comparison
            // stays case-sensitive.
            if (varianteNameWithoutDiacritic.equals(nameWithoutDiacritic)) {
                return variante;
            }
        }
        return null;
    }

    public int getSize() {
        return _parcoursVarianteVector.size();
    }

    public ParcoursVariante getVarianteParcoursOfEquipe(Equipe equipe) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            // The first variante containing the team is returned, and the result is null if no
            // variante contains it.
            if (variante.containsEquipe(equipe)) {
                return variante;
            }
        }
        return null;
    }

    public Equipe getEquipeFromPuceId(String identifiant) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            Equipe equipe = variante.getEquipeFromPuceId(identifiant);
            if (equipe != null) {
                return equipe;
            }
        }
        return null;
    }

    public void addEtape(Etape etape) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            variante.addEtape(etape);
        }
    }

    public void removeEtape(Etape etape) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            variante.removeEtape(etape);
        }
    }

    public void addEpreuveToEtape(Etape etape, Epreuve epreuve) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            // A variante epreuve gets a separate factory copy per variante, so editing it in one
            // variante does not affect another, while any other epreuve is shared by all of them.
            if (epreuve.isVariante()) {
                variante.addEpreuveToEtape(etape, epreuve.getFactory().createEpreuve(epreuve));
            } else {
                variante.addEpreuveToEtape(etape, epreuve);
            }
        }
    }

    public void removeEpreuveOfEtapeGlobally(Etape etape, Epreuve epreuve) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            variante.removeEpreuveToEtape(etape, epreuve);
        }
    }

    public void dissociateEpreuveOfEtape(Etape etape, Epreuve epreuve) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            variante.dissociateEpreuve(etape, epreuve);
        }
    }

    public void cloneEtapesToVariantes(EtapeEpreuveMap etapeEpreuveMapParcours) {
        for (ParcoursVariante parcoursVariante : _parcoursVarianteVector) {
            parcoursVariante.cloneEpreuves(etapeEpreuveMapParcours);
        }
    }

    public void replaceBalise(int oldBalise, int newBalise) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            variante.replaceBalise(oldBalise, newBalise);
        }
    }

    public String toHtml(Etape etape) {
        StringBuilder ret = new StringBuilder();
        List<ParcoursVariante> vectorVariantes = getVarianteParcoursFromEtape(etape);
        // When more than one variante contains the etape, each one's epreuves are listed under a
        // bold "Variante:" label. With exactly one variante they are appended without a label, and
        // with none the result is an empty string.
        boolean withVariantes = vectorVariantes.size() > 1;
        if (withVariantes) {
            ret.append("<ul>");
            for (ParcoursVariante variante : vectorVariantes) {
                ret.append("<li><b>Variante:").append(variante.getName()).append("</b>");
                ret.append(variante.toHtml(etape));
                ret.append("</li>");
            }
            ret.append("</ul>");
        }
        else {
            for (ParcoursVariante variante : vectorVariantes) {
                ret.append(variante.toHtml(etape));
            }
        }
        return ret.toString();
    }

    @VisibleForTesting
    void addVarianteParcours(ParcoursVariante parcoursVariante) {
        // A name that matches an existing one, ignoring case and surrounding spaces, is skipped
        // without any error.
        if (_notExistsWithSameName(parcoursVariante.getName())) {
            _parcoursVarianteVector.add(parcoursVariante);
        }
    }

    boolean existsAnotherVarianteParcoursWithSameName(String text, ParcoursVariante parcoursVariante) {
        // Only the input is trimmed, the comparison is case-sensitive, and the variante passed in
        // is excluded by reference. For example, " A " matches a variante named "A" only when that
        // variante is not the one being renamed.
        String name = text.trim();
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            if (variante.getName().equals(name) && variante != parcoursVariante) {
                return true;
            }
        }
        return false;
    }

    void removeVarianteParcours(ParcoursVariante parcoursVariante) {
        // Vector.remove drops the first element equal to the argument, and does nothing if there
        // is none.
        _parcoursVarianteVector.remove(parcoursVariante);
    }

    ParcoursVariante getVarianteParcoursFromPuceId(String puceId) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            // The first variante whose team vector holds this puce id is returned, and null if
            // none holds it.
            if (variante.existsPuceId(puceId)) {
                return variante;
            }
        }

        return null;
    }

    @VisibleForTesting
    ParcoursVariante getVarianteParcoursFromEpreuve(Epreuve epreuve) {
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            if (variante.existsEpreuve(epreuve)) {
                return variante;
            }
        }

        return null;
    }

    @VisibleForTesting
    List<ParcoursVariante> getVarianteParcoursFromEtape(Etape etape) {
        List<ParcoursVariante> vectorVariantes = new ArrayList<>();
        // Every variante containing the etape is collected in vector order, and the list is empty
        // if none does.
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            if (variante.existsEtape(etape)) {
                vectorVariantes.add(variante);
            }
        }
        return vectorVariantes;
    }

    @VisibleForTesting
    boolean _notExistsWithSameName(String varianteName) {
        // Only the argument is trimmed, while stored names are only lowercased. So " a" matches a
        // stored "A", but "A" does not match a stored "A ".
        String nomLocal = varianteName.trim().toLowerCase();
        for (ParcoursVariante variante : _parcoursVarianteVector) {
            if (variante.getName().toLowerCase().equals(nomLocal)) {
                return false;
            }
        }
        return true;
    }
}
