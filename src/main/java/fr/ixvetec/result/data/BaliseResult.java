/*
 * Mutable per-balise outcome: code, penalty points and seconds, and punch time, with setters
 * visible only inside this package.
 */
package fr.ixvetec.result.data;

public final class BaliseResult
{
    private int _baliseCode = 0;
    private int _penaltyPoints = 0;
    private long _penaltyTimeInS = 0;
    /**
     * -1 means not punched; isPunched treats any value from 0 up as a punch.
     */
    private long _punchTimeInMs = -1;

    public int getBaliseCode()
    {
        return _baliseCode;
    }

    void setBaliseCode(int baliseCode)
    {
        _baliseCode = baliseCode;
    }

    public int getPenaltyPoints()
    {
        return _penaltyPoints;
    }

    void setPenaltyPoints(int points)
    {
        _penaltyPoints = points;
    }

    public long getPenaltyTimeInS()
    {
        return _penaltyTimeInS;
    }

    void setPenaltyTimeInS(long time)
    {
        _penaltyTimeInS = time;
    }

    public long getPunchTimeInMs()
    {
        return _punchTimeInMs;
    }

    void setPunchTimeInMs(long time)
    {
        _punchTimeInMs = time;
    }

    public boolean isPunched()
    {
        return (_punchTimeInMs >= 0);
    }
}
