/*
 * Accumulates one chip's results over a course: running point and time totals, plus per-stage
 * display strings for name, points and time. Each call to calculateResultData adds one stage
 * result. The natural ordering defined by compareTo drives the sort that determines ranking.
 */
package fr.ixvetec.result.parcours;

import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Arrays;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Contains all the team information for a given parcours,
 * including the team, their rank, their points, their time, ...
 * and each individual section and their results.
 */
final class PuceParcoursResult implements Comparable<PuceParcoursResult> {
    private final Parcours _parcours;
    private final Equipe _equipe;
    private final String _puceId;
    /**
     * These three arrays have one slot per stage of the course, in the course's stage order. An
     * empty string means the stage has no result yet.
     */
    private final String[] _etapes;
    private final String[] _points;
    private final String[] _temps;
    /**
     * -1 marks an unclassified team, 0 means not yet ranked, and a positive value is the assigned
     * place.
     */
    private int _rank;
    private int _totalPoints = 0;
    private long _totalTime = 0;
    /**
     * Number of stages whose time slot has been filled. It is the second sort key.
     */
    private int _numberOfEtapes = 0;

    PuceParcoursResult(Parcours parcours, Equipe equipe, String puceId) {
        _parcours = parcours;
        _equipe = equipe;
        _puceId = puceId;
        // Ranking later only overwrites ranks that are greater than -1, so an unclassified team
        // keeps -1 for good.
        _rank = equipe.isNotClassified() ? -1 : 0;

        int numberOfEtape = parcours.getEtapeVector().size();
        _etapes = new String[numberOfEtape];
        Arrays.fill(_etapes, "");
        _points = new String[numberOfEtape];
        Arrays.fill(_points, "");
        _temps = new String[numberOfEtape];
        Arrays.fill(_temps, "");
    }

    @Override
    public int compareTo(PuceParcoursResult result) {
        return _compareTo(_totalPoints, result._totalPoints, _numberOfEtapes, result._numberOfEtapes, _totalTime, result._totalTime);
    }

    Equipe getEquipe() {
        return _equipe;
    }

    int getRank() {
        return _rank;
    }

    void setRank(int value) {
        _rank = value;
    }

    String getEtapeName(int index) {
        return _etapes[index];
    }

    String getEtapePoints(int index) {
        return _points[index];
    }

    String getEtapeTemps(int index) {
        return _temps[index];
    }

    int getTotalPoints() {
        return _totalPoints;
    }

    long getTotalTime() {
        return _totalTime;
    }

    String getPuceId() {
        return _puceId;
    }

    /**
     * Adds the stage result to the running totals and writes its display strings into the slot of
     * its stage. If the same stage is added twice, the totals count it twice, but the slot is
     * simply overwritten. The stage count is recounted from the time slots after each update.
     */
    void calculateResultData(EtapePuceResult result, PuceResult puceResult) {
        _totalPoints += result.getTotalPoints();
        _totalTime += result.getTotalTimeInMs();
        Etape etape = puceResult.getEtape();
        int index = _parcours.getIndexOfEtape(etape);
        _etapes[index] = etape.getName();
        _points[index] = "" + result.getTotalPoints();
        _temps[index] = DateTimeUtils.millisecondsToString(result.getTotalTimeInMs());
        _numberOfEtapes = _countEtapesWithTime();
    }

    @VisibleForTesting
    static int _compareTo(int totalPoints1, int totalPoints2, int numberOfEtapes1, int numberOfEtapes2, long compensatedTime1, long compensatedTime2) {
        if (totalPoints1 > totalPoints2) {
            return -1;
        }

        if (totalPoints1 < totalPoints2) {
            return 1;
        }

        if (numberOfEtapes1 > numberOfEtapes2) {
            return -1;
        }

        if (numberOfEtapes1 < numberOfEtapes2) {
            return 1;
        }

        return Long.compare(compensatedTime1, compensatedTime2);
    }

    private int _countEtapesWithTime() {
        int numberOfEtapes = 0;
        for (String etapeTemps : _temps) {
            if (!etapeTemps.isEmpty()) {
                numberOfEtapes++;
            }
        }
        return numberOfEtapes;
    }
}
