/*
 * A variante of a course holds its own etape-epreuve map and team vector, and nearly every method
 * passes its work to one of these two. Parcours and ParcoursVarianteVector call these methods to
 * apply structural edits to each variante, and to find teams by puce or by membership. The copy
 * constructor keeps the structure but starts with no teams.
 */
package fr.ixvetec.model.parcours;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursVariante {

    private EtapeEpreuveMap _etapeEpreuveMap;
    /**
     * The vector starts empty, and setEquipeVector can replace it as a whole.
     */
    private EquipeVector _equipeVector = new EquipeVector();
    private String _name;

    public ParcoursVariante(String name) {
        _name = name;
        _etapeEpreuveMap = new EtapeEpreuveMap();
    }

    public ParcoursVariante(ParcoursVariante variante) {
        long timeInMilliseconds = DateTimeUtils.getLocaleDateInMs();
        // The current time in milliseconds is appended, in the form "name-<ms>", so the copy's
        // name differs from the source's.
        _name = variante._name + "-" + timeInMilliseconds;

        // Teams are never carried into a copy, which starts with a new empty vector.
        _equipeVector = new EquipeVector();
        // The map comes from shallowCopy, and the course copy constructor then calls cloneEpreuves
        // on this copy with the new course map.
        _etapeEpreuveMap = variante._etapeEpreuveMap.shallowCopy();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public EquipeVector getEquipeVector() {
        return _equipeVector;
    }

    public void setEquipeVector(EquipeVector equipeVector) {
        this._equipeVector = equipeVector;
    }

    public List<Etape> getEtapeVector() {
        return _etapeEpreuveMap.getEtapeVector();
    }

    public EtapeEpreuveMap getEtapeEpreuveMap() {
        return _etapeEpreuveMap;
    }

    public void setEtapeEpreuveMap(EtapeEpreuveMap etapeEpreuveMap) {
        this._etapeEpreuveMap = etapeEpreuveMap;
    }

    @Override
    public String toString() {
        return _name;
    }

    public void addEtape(Etape etape) {
        _etapeEpreuveMap.addEtape(etape);
    }

    public void removeEtape(Etape etape) {
        _etapeEpreuveMap.removeEtape(etape);
    }

    // for test
    @VisibleForTesting
    public Etape getEtape(String nom) {
        return _etapeEpreuveMap.getEtapeFromName(nom);
    }

    public Etape getCurrentEtape() {
        return _etapeEpreuveMap.getCurrentEtape();
    }

    public int getNumberOfEquipes() {
        return _equipeVector.getSize();
    }

    public int getNumberOfEquipesPresent() {
        int nb = 0;
        for (int index = 0; index < _equipeVector.getSize(); index++) {
            // Only teams whose isAbsent() is false are counted, so 5 teams with 2 absent give 3.
            if (_equipeVector.getEquipeVector().get(index).isAbsent() == false) {
                nb++;
            }
        }
        return nb;
    }

    public Equipe getEquipeFromPuceId(String identifiant) {
        return _equipeVector.getEquipeFromPuceId(identifiant);
    }

    public void transferEquipe(Equipe equipe) {
        // This only adds to this variante's vector through the team vector's conditional add, and
        // it does not remove the team from any other variante.
        _equipeVector.addEquipeIfNotExistWithSamePuceAndBib(equipe);
    }

    public EpreuveVector getEpreuvesOfEtape(Etape etape) {
        return _etapeEpreuveMap.getEpreuvesOfEtape(etape);
    }

    public boolean existsEpreuveName(Etape etape, String name) {
        return _etapeEpreuveMap.existsEpreuveName(etape, name);
    }

    public void addEpreuveToEtape(Etape etape, Epreuve epreuve) {
        // No copy is made here, so the caller decides whether to pass the shared instance or a
        // factory copy.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).addEpreuve(epreuve);
    }

    public boolean existsEquipe(Equipe equipe) {
        return _equipeVector.existsEquipe(equipe);
    }

    public void removeEpreuveToEtape(Etape etape, Epreuve epreuve) {
        // The exact instance passed in is removed, so a variante holding its own copy of a
        // variante epreuve keeps that copy.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).removeEpreuve(epreuve);
    }

    public void dissociateEpreuve(Etape etape, Epreuve epreuve) {
        // The given epreuve in this etape is replaced by a new one that its factory builds from
        // it, so the variante no longer holds the shared instance.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).replaceEpreuve(epreuve, epreuve.getFactory().createEpreuve(epreuve));
    }

    public void cloneEpreuves(EtapeEpreuveMap etapeEpreuveMapParcours) {
        _etapeEpreuveMap.cloneEpreuves(etapeEpreuveMapParcours);
    }

    public void replaceBalise(int oldBalise, int newBalise) {
        _etapeEpreuveMap.replaceBalise(oldBalise, newBalise);
    }

    public String toHtml(Etape etape) {
        return _etapeEpreuveMap.getEpreuvesOfEtape(etape).toHtml();
    }

    boolean existsPuceId(String puceId, Equipe equipe) {
        // This overload also passes the team to existsPuceFor, while the one below checks the puce
        // id alone.
        return _equipeVector.existsPuceFor(puceId, equipe);
    }

    boolean existsPuceId(String puceId) {
        return _equipeVector.existsPuceFor(puceId);
    }

    boolean existsEpreuve(Epreuve epreuve) {
        return _etapeEpreuveMap.existsEpreuve(epreuve);
    }

    boolean existsEtape(Etape etape) {
        return _etapeEpreuveMap.existsEtape(etape);
    }

    boolean containsEquipe(Equipe e) {
        // Vector.contains tests with equals, and ParcoursVarianteVector relies on it to find a
        // team's variante.
        return _equipeVector.getEquipeVector().contains(e);
    }
}
