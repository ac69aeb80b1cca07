/*
 * Holds one penalty for a comma-separated list of puce ids, with points and time in seconds kept
 * at opposite signs by the setters.
 */
package fr.ixvetec.result.penalite;

public final class PenaliteIndividuelle {

    private String _puceIds = "";
    private int _points = 0;
    private int _timeInS = 0;

    public PenaliteIndividuelle() {
    }

    public String getPuceIds() {
        return _puceIds;
    }

    public void setPuceIds(String puceIds) {
        _puceIds = puceIds;
    }

    public int getPoints() {
        return _points;
    }

    public void setPoints(int points) {
        // The sign follows the time already stored: with time 30, setPoints(5) stores -5, and with
        // time 0 the value is kept as given.
        if (_timeInS < 0) _points = Math.abs(points);
        else if (_timeInS > 0) _points = -Math.abs(points);
        else _points = points;
    }

    public int getTimeInS() {
        return _timeInS;
    }

    public void setTimeInS(int time) {
        if (_points < 0) _timeInS = Math.abs(time);
        else if (_points > 0) _timeInS = -Math.abs(time);
        else _timeInS = time;
    }
}
