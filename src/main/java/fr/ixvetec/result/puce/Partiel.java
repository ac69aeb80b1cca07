/*
 * One validated balise read from a puce: its code and the moment it was validated, shown as a
 * localized label, the code and the formatted time.
 */
package fr.ixvetec.result.puce;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Date;

public final class Partiel {

    /**
     * Balise's code
     */
    private int _code;
    
    /**
     * Date when the balise was validated
     */
    private Date _timeAsDate;


    public Partiel() {
        _code = 31;
        _timeAsDate = new Date(32400000L);
    }
    
    /**
     * The given Date is stored as passed, so later changes to that object show through this
     * partiel.
     */
    public Partiel(int code, Date time) {
        _code = code;
        _timeAsDate = time;
    }

    public int getCode() {
        return _code;
    }

    public void setCode(int code) {
        _code = code;
    }

    public Date getTimeAsDate() {
        return _timeAsDate;
    }

    public void setTimeAsDate(Date timeAsDate) {
        _timeAsDate = timeAsDate;
    }

    @Override
    public String toString() {
        return L10n.getString("checkpoint_semicolon") + " " + _code + " - " + DateTimeUtils.dateToString(_timeAsDate);
    }
}
