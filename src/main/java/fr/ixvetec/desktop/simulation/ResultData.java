/*
 * Generates simulated teams and chip punch results on a `Raid` and exposes result objects built
 * from that raid for display. `generateResultsToEquipes` creates the requested number of random
 * teams for each variant of a course. For each team and each stage it then builds a `PuceResult`:
 * punches for the timed events at fixed gaps after the start, a finish one gap later, then punches
 * for the after-finish events, then random removal of punches. The bib counter is static and
 * shared by all instances; the constructors and `clearData` reset it to 1, and `clearData` also
 * resets the random generator.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.StartType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.ParcoursVisualizationLevel;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

final class ResultData {

    /**
     * Shared by every `ResultData` instance, so bibs keep counting across variants and courses
     * until a constructor or `clearData` resets the counter to 1.
     */
    private static int _dossardNumberCounter;
    private final Raid _raid;
    private final RandomGenerator _randomGenerator;

    ResultData(final Raid raid) {
        _resetDossardNumberCounter();
        _randomGenerator = new RandomGenerator();
        // Stores the result of `Raid.copyWithoutEquipes` instead of the raid passed in; the seeded
        // constructor below keeps the passed raid itself.
        _raid = Raid.copyWithoutEquipes(raid);
    }

    @VisibleForTesting
    ResultData(final Raid raid, final int seed) {
        _resetDossardNumberCounter();
        // A fixed seed gives a repeatable sequence of puce ids, category picks and removed
        // punches.
        _randomGenerator = new RandomGenerator(seed);
        _raid = raid;
    }

    List<Categorie> getCategorieVector() {
        return _raid.getCategorieVector().getCategorieVector();
    }

    Vector<Parcours> getParcoursVector() {
        return _raid.getParcoursVector().getParcoursVector();
    }

    ParcoursResult createParcours(final Parcours parcours, final Categorie categorie) {
        return new ParcoursResult(
                _raid,
                parcours,
                categorie,
                ParcoursVisualizationLevel.SIMPLE,
                false,
                false
        );
    }

    EtapeResult createEtapeResult(final Etape etape, final Categorie categorie) {
        return new EtapeResult(_raid, etape, null, null, categorie, EtapeVisualizationLevel.SIMPLE, false, false);
    }

    boolean existsPuceResult(final Equipe equipe) {
        return _raid.existsPuceResult(equipe);
    }

    /**
     * Resets the random generator and the bib counter, then removes every team from each variant
     * of the course. Each pass removes the first entry, so the loop never iterates over a vector
     * that `removeEquipe` is changing.
     */
    void clearData(final Parcours parcours) {
        _randomGenerator.reset();
        _resetDossardNumberCounter();
        for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
            final EquipeVector equipeVector = variante.getEquipeVector();
            while (equipeVector.getSize() > 0) {
                _raid.removeEquipe(equipeVector, equipeVector.getEquipeVector().get(0));
            }
        }
    }

    PuceResult getPuceResult(final Etape etape, final Equipe equipe) {
        // Returns null when the raid has no puce result for the team.
        if (_raid.existsPuceResult(equipe)) {
            return _raid.getPuceResultVector().getPuceResult(etape, equipe);
        }
        else {
            return null;
        }
    }

    void removeEquipe(final EquipeVector equipes, final Equipe equipe) {
        _raid.removeEquipe(equipes, equipe);
    }

    String getPuceResultAsHtml(final Etape etape, final Equipe equipe) {
        // Returns null when no result exists for this stage and team; otherwise it renders the
        // result as HTML through an `EtapePuceResult`.
        final PuceResult puceResult = _raid.getPuceResultVector().getPuceResult(etape, equipe);
        if (puceResult != null) {
            final EtapePuceResult etapePuceResult = new EtapePuceResult(puceResult, 0, 0, false);
            return etapePuceResult.toHtml(_raid, false);
        }
        return null;
    }

    void generateResultsToEquipes(
            final Parcours parcours,
            final int totalOfEquipesToGenerate,
            final int totalRandomPmToGenerate,
            final Set<Integer> codesToBeSetAsPm,
            final Date startTime,
            final Date timeGapBetweenBalises
    ) {
        // Creates the team count once per variant. For example, 2 variants and a count of 5 give
        // 10 teams with bibs 01 to 10. Punch results are generated whether or not
        // `addEquipeIfNotExistWithSamePuceAndBib` kept the team.
        for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
            for (int i = 0; i < totalOfEquipesToGenerate; i++) {
                final Equipe equipe = _createRandomEquipe(_raid);
                variante.getEquipeVector().addEquipeIfNotExistWithSamePuceAndBib(equipe);
                _generateRandomPuceResultsForEquipe(parcours, equipe, totalRandomPmToGenerate, codesToBeSetAsPm, startTime, timeGapBetweenBalises);
            }
        }
    }

    @VisibleForTesting
    void _generateRandomPuceResultsFromEquipeInEtape(
            final Parcours parcours,
            final Equipe equipe,
            final Etape etape,
            final int totalRandomPmToGenerate,
            final Set<Integer> codesToBeSetAsPm,
            final Date startTime,
            final Date timeGapBetweenBalises
    ) {
        final PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(etape);
        puceResult.setEquipe(equipe);
        final Puce puce = puceResult.getPuce();
        // The chip id is the team's first puce id.
        puce.setId(equipe.getPuceIds().get(0));
        // This start time is overwritten by `_calculateStartTime` when the stage has a group
        // start.
        puce.setStartTime(startTime);
        final ParcoursVariante variante = parcours.getVarianteFromEquipe(equipe);
        final EpreuveVector epreuves = variante.getEpreuvesOfEtape(etape);
        final EpreuveVector timedEpreuves = new EpreuveVector();
        final EpreuveVector untimedEpreuves = new EpreuveVector();
        _separateTimedAndUntimedEpreuves(epreuves, untimedEpreuves, timedEpreuves);
        Date time = _calculateStartTime(startTime, etape, puce);
        final List<Partiel> punches = new ArrayList<>();
        // Timed events are punched first, and the returned time of the last punch drives the
        // finish. With a start of 08:00:00, a 10 s gap and three controls, the punches fall at
        // 08:00:10, 08:00:20 and 08:00:30, and the finish at 08:00:40.
        time = _generateResultsForEpreuves(codesToBeSetAsPm, timeGapBetweenBalises, timedEpreuves.getEpreuveVector(), time, punches);
        final Date finishTime = _calculateFinishTime(timeGapBetweenBalises, time);
        puce.setFinishTime(finishTime);
        time = finishTime;
        // After-finish events continue from the finish time, so in the example above their first
        // punch is at 08:00:50. These punches are not used for the finish time.
        _generateResultsForEpreuves(codesToBeSetAsPm, timeGapBetweenBalises, untimedEpreuves.getEpreuveVector(), time, punches);
        // Random removal happens after all punches exist, so it can also drop an after-finish
        // punch.
        _generateRandomPm(totalRandomPmToGenerate, punches);
        puce.setPartiels(punches);
        _raid.addPuceResult(puceResult);
    }

    @VisibleForTesting
    static Date _generateResultsForEpreuves(
            final Set<Integer> codesToBeSetAsPm,
            final Date timeGapBetweenBalises,
            final Vector<Epreuve> epreuves,
            Date time,
            final List<Partiel> punches
    ) {
        // Each control of each event advances the time by one gap, carried in order through
        // `time`.
        for (final Epreuve epreuve : epreuves) {
            final List<Balise> baliseVector = epreuve.getBaliseVector().getBaliseVector();
            for (final Balise balise : baliseVector) {
                time = _createFakeResult(codesToBeSetAsPm, timeGapBetweenBalises, balise, time, punches);
            }
            // A back-and-forth event is punched forward and then in reverse. For example, controls
            // 31, 32 and 33 give the punches 31, 32, 33, 33, 32, 31.
            if (epreuve.isBackAndForth()) {
                for (int i = baliseVector.size() - 1; i >= 0; i--) {
                    final Balise balise = baliseVector.get(i);
                    time = _createFakeResult(codesToBeSetAsPm, timeGapBetweenBalises, balise, time, punches);
                }
            }
        }
        return time;
    }

    @VisibleForTesting
    void _generateRandomPm(final int totalRandomPmToGenerate, final List<Partiel> punches) {
        int totalOfElementToRemove = totalRandomPmToGenerate;
        // Stops when the requested count is used up or no punches remain. For example, asking for
        // 5 removals on 3 punches removes all 3, and a count of 0 removes none.
        while (!punches.isEmpty() && totalOfElementToRemove-- > 0) {
            // drop a random punch to simulate a missing control
            final int index = _randomGenerator.nextNumberLowerThan(punches.size());
            punches.remove(index);
        }
    }

    @VisibleForTesting
    static Date _createFakeResult(
            final Set<Integer> codesToBeSetAsPm,
            final Date timeGapBetweenBalises,
            final Balise balise,
            Date time,
            final List<Partiel> punches
    ) {
        // A code in the PM set gives no punch and does not advance the time. For example, with a
        // 10 s gap and controls 31, 32 and 33 where 32 is in the set, 31 falls at +10 s and 33 at
        // +20 s.
        if (!codesToBeSetAsPm.contains(balise.getNumber())) {
            final Partiel partiel = new Partiel();
            partiel.setCode(balise.getNumber());
            time = new Date(time.getTime() + timeGapBetweenBalises.getTime());
            partiel.setTimeAsDate(time);
            punches.add(partiel);
        }
        return time;
    }

    @VisibleForTesting
    static Date _calculateStartTime(final Date startTime, final Etape etape, final Puce puce) {
        final Date time;
        // A group start uses the stage's start hour both as the first time and as the chip start
        // time, ignoring the requested start time.
        if (etape.getStartType() == StartType.GROUPE) {
            final Date startHour = etape.getStartHour();
            time = startHour;
            puce.setStartTime(startHour);
        }
        else {
            time = startTime;
        }
        return time;
    }

    @VisibleForTesting
    Equipe _createRandomEquipe(final Raid raid) {
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setPuceIds(_randomGenerator.nextUniquePuce(1, false));
        equipe.getEquipierVector().addEquipier(new Equipier(L10n.getString("lastname"), L10n.getString("firstname")));
        // `%02d` pads bibs below 10, for example 1 becomes "01"; from 100 onward the bib has three
        // digits.
        final String bib = String.format("%02d", _dossardNumberCounter);
        equipe.setName(L10n.getString("equipe") + "-" + bib);
        equipe.setBib(bib);
        _incrementDossardCounter();
        // A category is drawn at random only when the raid has at least one; otherwise the team
        // gets none.
        if (raid.getCategorieVector().getSize() > 0) {
            final int randCategorie = _randomGenerator.nextNumberLowerThan(raid.getCategorieVector().getSize());
            equipe.setCategorie(raid.getCategorieVector().getCategorieVector().get(randCategorie));
        }
        return equipe;
    }

    private static void _resetDossardNumberCounter() {
        _dossardNumberCounter = 1;
    }

    private static void _incrementDossardCounter() {
        _dossardNumberCounter++;
    }

    private void _generateRandomPuceResultsForEquipe(
            final Parcours parcours,
            final Equipe equipe,
            final int totalRandomPmToGenerate,
            final Set<Integer> codesToBeSetAsPm,
            final Date startTime,
            final Date timeGapBetweenBalises
    ) {
        // Each stage gets its own `PuceResult`, and every stage uses the same start time and gap
        // settings.
        for (final Etape etape : parcours.getEtapeVector()) {
            _generateRandomPuceResultsFromEquipeInEtape(parcours, equipe, etape, totalRandomPmToGenerate, codesToBeSetAsPm, startTime, timeGapBetweenBalises);
        }
    }

    private static void _separateTimedAndUntimedEpreuves(
            final EpreuveVector epreuves,
            final EpreuveVector untimedEpreuves,
            final EpreuveVector timedEpreuves
    ) {
        for (final Epreuve epreuve : epreuves.getEpreuveVector()) {
            // Events flagged to be done after the finish go to the untimed vector; all others go
            // to the timed vector.
            if (epreuve.isToBeDoneAfterFinish()) {
                untimedEpreuves.addEpreuve(epreuve);
            }
            else {
                timedEpreuves.addEpreuve(epreuve);
            }
        }
    }

    private Date _calculateFinishTime(final Date timeGapBetweenBalises, final Date time) {
        // The finish time is one gap after the last timed punch, or one gap after the start when
        // the stage has no timed punches.
        return new Date(time.getTime() + timeGapBetweenBalises.getTime());
    }

}
