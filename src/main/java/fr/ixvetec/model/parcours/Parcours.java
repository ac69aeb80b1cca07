/*
 * A course holds one shared map from etapes to epreuves and a vector of variantes, and each
 * variante carries its own etape-epreuve map and its own teams. Structural edits such as adding or
 * removing etapes and epreuves, or replacing balises, go first to the course map and are then
 * passed to every variante through ParcoursVarianteVector, which keeps the two aligned. Teams live
 * only in the variantes, so the course-level team methods search or gather across them. The copy
 * constructor copies structure but not teams, and then re-clones epreuves into the copied
 * variantes.
 */
package fr.ixvetec.model.parcours;

import fr.ixvetec.L10n;
import fr.ixvetec.model.SortType;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Vector;

public final class Parcours {

    /**
     * Team lookups through this vector return the first match in variante order.
     */
    private ParcoursVarianteVector _varianteVector = new ParcoursVarianteVector();
    private EtapeEpreuveMap _etapeEpreuveMap = new EtapeEpreuveMap();
    /**
     * addVariante recomputes this flag, setHasVariantes can force it, and removeVariante leaves it
     * unchanged.
     */
    private boolean _hasVariantes = false;
    private String _name;

    public Parcours(String name) {
        this._name = name;
    }

    /**
     * Copie le parcours et ses variantes (les variantes copiées n'ont pas d'équipes)
     */
    public Parcours(Parcours parcours) {
        long timeInMilliseconds = DateTimeUtils.getLocaleDateInMs();
        // The current time in milliseconds is appended so the copy's name differs from the
        // source's, in the form "name-<ms>".
        _name = parcours._name + "-" + timeInMilliseconds;

        this._hasVariantes = parcours._hasVariantes;
        // The course map is copied with deepCopy, while each variante copy built on the next line
        // takes a shallowCopy of its own map.
        this._etapeEpreuveMap = parcours._etapeEpreuveMap.deepCopy();
        this._varianteVector = new ParcoursVarianteVector(parcours._varianteVector);

        // This must run after both fields are set, because it pushes the new course map into the
        // copied variantes.
        cloneEpreuves();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public boolean hasVariantes() {
        return _hasVariantes;
    }

    public void setHasVariantes(boolean hasVariantes) {
        this._hasVariantes = hasVariantes;
    }

    public ParcoursVarianteVector getVarianteVector() {
        return _varianteVector;
    }

    public EtapeEpreuveMap getEtapeEpreuveMap() {
        return _etapeEpreuveMap;
    }

    public void setEtapeEpreuveMap(EtapeEpreuveMap etapeEpreuveMap) {
        this._etapeEpreuveMap = etapeEpreuveMap;
    }

    public void addVariante(ParcoursVariante parcoursVariante) {
        // An empty variante map is seeded from this course's map through createVariante, while a
        // variante that already has etapes keeps them.
        if (parcoursVariante.getEtapeEpreuveMap().getSize() == 0) {
            parcoursVariante.setEtapeEpreuveMap(_etapeEpreuveMap.createVariante());
        }
        // The variante is added straight into the underlying vector, so no name check is made
        // here, unlike addVarianteParcours.
        _varianteVector.getVarianteParcoursVector().add(parcoursVariante);

        // The first variante leaves the size at 1, which gives false, and the second raises it to
        // 2, which gives true.
        this._hasVariantes = _varianteVector.getSize() > 1;
    }

    public ParcoursVariante getVarianteFromPuceId(String puceId) {
        return _varianteVector.getVarianteParcoursFromPuceId(puceId);
    }

    public boolean hasSameNameAs(Parcours parcours) {
        return this._name.equals(parcours.getName());
    }

    public ParcoursVariante getVarianteFromEquipe(Equipe equipe) {
        return _varianteVector.getVarianteParcoursOfEquipe(equipe);
    }

    public int getIndexOfEtape(Etape etape) {
        // Vector.indexOf returns -1 when the etape is not in the course map.
        return _etapeEpreuveMap.getEtapeVector().indexOf(etape);
    }

    public Vector<Etape> getEtapeVector() {
        return _etapeEpreuveMap.getEtapeVector();
    }

    public void addEtape(Etape etape) {
        // The course map is updated first, then each variante.
        _etapeEpreuveMap.addEtape(etape);
        _varianteVector.addEtape(etape);
    }

    public void removeEtape(Etape etape) {
        _etapeEpreuveMap.removeEtape(etape);
        _varianteVector.removeEtape(etape);
    }

    public EquipeVector getEquipeVector() {
        // A new vector is built on each call, and teams are appended in variante order without any
        // deduplication.
        EquipeVector totalEquipeVector = new EquipeVector();
        for (ParcoursVariante variante : _varianteVector.getVarianteParcoursVector()) {
            EquipeVector equipeVector = variante.getEquipeVector();
            totalEquipeVector.getEquipeVector().addAll(equipeVector.getEquipeVector());
        }
        return totalEquipeVector;
    }

    public int getTotalNumberOfEquipes() {
        int totalNumberOfEquipes = 0;
        for (ParcoursVariante variante : _varianteVector.getVarianteParcoursVector()) {
            totalNumberOfEquipes += variante.getNumberOfEquipes();
        }
        return totalNumberOfEquipes;
    }

    public Etape getEtape(String nom) {
        return _etapeEpreuveMap.getEtapeFromName(nom);
    }

    public Equipe getEquipeFromPuceId(String identifiant) {
        return _varianteVector.getEquipeFromPuceId(identifiant);
    }

    @Override
    public String toString() {
        return _name;
    }

    public boolean existsAnotherVarianteWithSameName(String text, ParcoursVariante variante) {
        return _varianteVector.existsAnotherVarianteParcoursWithSameName(text, variante);
    }

    public void removeVariante(ParcoursVariante parcoursVariante) {
        _varianteVector.removeVarianteParcours(parcoursVariante);
    }

    public boolean existsAnotherEtapeWithSameName(String name, Etape etape) {
        return _etapeEpreuveMap.existsAnotherEtapeWithSameName(name, etape);
    }

    public void removeEquipe(Equipe equipe) {
        // The assert runs only with -ea; without it, a team found in no variante causes a
        // NullPointerException on the next line.
        ParcoursVariante parcoursVariante = _varianteVector.getVarianteParcoursOfEquipe(equipe);
        assert parcoursVariante != null;
        parcoursVariante.getEquipeVector().removeEquipe(equipe);
    }

    public void sortEquipes(SortType sortType) {
        // sort all equipes of all varientes
        for (ParcoursVariante variante : _varianteVector.getVarianteParcoursVector()) {
            variante.getEquipeVector().sortEquipes(sortType);
        }
    }

    public EpreuveVector getEpreuvesOfEtape(Etape etape) {
        return _etapeEpreuveMap.getEpreuvesOfEtape(etape);
    }

    public boolean existsEpreuve(Epreuve epreuve) {
        return _etapeEpreuveMap.existsEpreuve(epreuve);
    }

    public boolean existsEpreuveName(Etape etape, String name) {
        return _etapeEpreuveMap.existsEpreuveName(etape, name);
    }

    public void addEpreuveToEtape(Etape etape, Epreuve epreuve) {
        // A non-variante epreuve goes into the course map as the same instance the variantes
        // receive, while a variante epreuve is kept only in the variantes, each of which gets its
        // own factory copy.
        if (epreuve.isVariante() == false) {
            _etapeEpreuveMap.getEpreuvesOfEtape(etape).addEpreuve(epreuve);
        }
        _varianteVector.addEpreuveToEtape(etape, epreuve);
    }

    public void removeEpreuveOfEtapeGlobally(Etape etape, Epreuve epreuve) {
        // The same epreuve instance is removed from the course map and from every variante.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).removeEpreuve(epreuve);
        _varianteVector.removeEpreuveOfEtapeGlobally(etape, epreuve);
    }

    public void dissociateEpreuveOfEtape(Etape etape, Epreuve epreuve) {
        // The course map loses the epreuve, and each variante swaps it for its own factory-created
        // copy, so the variantes keep an independent epreuve.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).removeEpreuve(epreuve);
        _varianteVector.dissociateEpreuveOfEtape(etape, epreuve);
    }

    public void cloneEpreuves() {
        _varianteVector.cloneEtapesToVariantes(_etapeEpreuveMap);
    }

    public void replaceBalise(int oldBalise, int newBalise) {
        _etapeEpreuveMap.replaceBalise(oldBalise, newBalise);
        _varianteVector.replaceBalise(oldBalise, newBalise);
    }

    public void swapBalises(int balise1, int balise2) {
        // The swap uses -1 as a temporary marker in three passes: for balises 31 and 45, 31
        // becomes -1, then 45 becomes 31, then -1 becomes 45. Any balise already equal to -1 would
        // also end up as balise2.
        _etapeEpreuveMap.replaceBalise(balise1, -1);
        _varianteVector.replaceBalise(balise1, -1);

        _etapeEpreuveMap.replaceBalise(balise2, balise1);
        _varianteVector.replaceBalise(balise2, balise1);

        _etapeEpreuveMap.replaceBalise(-1, balise2);
        _varianteVector.replaceBalise(-1, balise2);
    }

    boolean existsEtape(Etape etape) {
        return _etapeEpreuveMap.existsEtape(etape);
    }

    String toHtml() {
        // The output starts with the localized header holding the name, followed by one list item
        // per etape of the course map, each item followed by the epreuves of the variantes that
        // contain that etape.
        StringBuilder ret = new StringBuilder(L10n.getString("parcours_vector.html.parcours", _name));
        ret.append("<ul>");
        for (Etape etape : getEtapeVector()) {
            ret.append("<li>");
            ret.append(etape.toHtml());
            ret.append(_varianteVector.toHtml(etape));
            ret.append("</li>");
        }
        ret.append("</ul>");
        return ret.toString();
    }
}
