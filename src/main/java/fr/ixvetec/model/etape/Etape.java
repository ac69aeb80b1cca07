/*
 * Holds the settings of one race stage: name, finished flag, start mode and hour, time limit type
 * with its hour or duration, and penalty points, minutes and interval. toHtml renders these as a
 * summary, and getEpreuvesBetween fetches the stage's trials from a course variant or a course.
 * The class defines no equals or hashCode, so EtapeEpreuveMap keys stages by identity and renaming
 * a stage leaves its map entry in place. The Date fields are mutable objects shared through
 * getters and setters; only the copy constructor duplicates them.
 */
package fr.ixvetec.model.etape;

import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.StartType;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Date;

import org.jetbrains.annotations.VisibleForTesting;

public final class Etape
{
    // nom
    private String _name;

    // on indique si l'étape est terminé ou non
    private boolean _finished;

    // groupé en mode départ groupé ou non à l'heure defini ou différé
    private StartType _startType;

    // heure de départ
    private Date _startHour;

    // limite sur le temps de l'étape
    private LimitType _limitType;

    // Heure limite en cas de limite horaire
    private Date _limitHour;

    // Durée limite en cas de limite de temps
    private Date _durationLimit;

    // Intervalle temps supplémentaire de pénalité (mn), défaut 5 mn
    private int _penaltyInterval;

    // points en moins à partir d'un dépassement de la limite horaire (défaut 0)
    private int _penaltyPoints;

    // pénalité en minutes
    private int _penaltyTimeInMn;

    // Appliquer-t-on les pénalités au gel des puces dans les calculs pour départ groupé ou différé ? (défaut non)
    private boolean _isGelUsedInTimeLimit;

    public Etape()
    {
        _name = "";
        _finished = false;
        _startType = StartType.GROUPE;
        // 3600*1000*9 is 32,400,000 ms after the epoch, 09:00 on the epoch day in UTC, and the int
        // product fits without overflow.
        _startHour = new Date(3600*1000*9);

        _limitType = LimitType.SANSLIMITE;
        // Both start at the epoch, time zero; toHtml prints each only when _limitType selects it.
        _limitHour = new Date(0);
        _durationLimit = new Date(0);
        _penaltyInterval = 5;
        _penaltyPoints = 0;
        _penaltyTimeInMn = 0;
        _isGelUsedInTimeLimit = false;
    }

    @VisibleForTesting
    public Etape(String etapeName)
    {
        // Chains to the default constructor so every other field gets its default before the name
        // is set.
        this();
        _name = etapeName;
    }

    // Constructeur de copie
    Etape(Etape etape)
    {
        // Copies each field; the three Date fields are cloned so that changing a Date through one
        // stage does not change the other, while the name and enum values are shared.
        // EtapeEpreuveMap.deepCopy builds its new keys with this.
        _name = etape._name;
        _finished  = etape._finished;
        _startType = etape._startType;
        _startHour = (Date)etape._startHour.clone();
        _limitType = etape._limitType;
        _limitHour = (Date)etape._limitHour.clone();
        _durationLimit = (Date)etape._durationLimit.clone();
        _penaltyInterval = etape._penaltyInterval;
        _penaltyPoints = etape._penaltyPoints;
        _penaltyTimeInMn = etape._penaltyTimeInMn;
        _isGelUsedInTimeLimit = etape._isGelUsedInTimeLimit;
    }

    /**
     * Retourne le nom de l'étape
     */
    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        this._name = name;
    }

    public StartType getStartType()
    {
        return _startType;
    }

    public void setStartType(StartType startType)
    {
        _startType = startType;
    }

    /**
     * The getter returns and the setter stores the same Date object with no copy, so changes made
     * to it outside this class alter the stage's start hour; the limit hour and duration accessors
     * below behave the same way.
     */
    public Date getStartHour()
    {
        return _startHour;
    }

    public void setStartHour(Date startHour)
    {
        _startHour = startHour;
    }

    public int getPenaltyTimeInMn()
    {
        return _penaltyTimeInMn;
    }

    public void setPenaltyTimeInMn(int penaltyTimeInMn)
    {
        _penaltyTimeInMn = penaltyTimeInMn;
    }

    @Override
    public String toString()
    {
        // Example: an unfinished stage named "Etape 1" gives "Etape 1 (en cours)".
        StringBuilder result = new StringBuilder(_name);
        if(_finished)
            result.append(" (terminé)");
        else
            result.append(" (en cours)");
        return result.toString();
    }

    public boolean isFinished()
    {
        return _finished;
    }

    public void setFinished(boolean finished)
    {
        _finished = finished;
    }

    public String getFinishedAsString()
    {
        // Encoded as "1" or "0" text, the same form getGelUsedInTimeLimit uses.
        return isFinished() ? "1" : "0";
    }

    public LimitType getLimitType()
    {
        return _limitType;
    }

    public void setLimitType(LimitType limitType)
    {
        _limitType = limitType;
    }

    public Date getLimitHour()
    {
        return _limitHour;
    }

    public void setLimitHour(Date limitHour)
    {
        _limitHour = limitHour;
    }

    public Date getDurationLimit()
    {
        return _durationLimit;
    }

    public void setDurationLimit(Date durationLimit)
    {
        _durationLimit = durationLimit;
    }

    public int getPenaltyInterval()
    {
        return _penaltyInterval;
    }

    public void setPenaltyInterval(int penaltyInterval)
    {
        _penaltyInterval = penaltyInterval;
    }

    public int getPenaltyPoints()
    {
        return _penaltyPoints;
    }

    public void setPenaltyPoints(int penalty)
    {
        _penaltyPoints = penalty;
    }

    public String getGelUsedInTimeLimit()
    {
        return isGelUsedInTimeLimit() ? "1" : "0";
    }

    public boolean isGelUsedInTimeLimit()
    {
        return _isGelUsedInTimeLimit;
    }

    public void setGelUsedInTimeLimit(boolean gelUsedInTimeLimit)
    {
        _isGelUsedInTimeLimit = gelUsedInTimeLimit;
    }

    public String toHtml()
    {
        StringBuilder html = new StringBuilder();

        html.append("<b>Étape : ").append(_name).append("</b><br>");
        html.append("Départ : ").append(_startType.toString());
        // The start hour is printed only for a grouped start; other start types show just their
        // name.
        if (_startType==StartType.GROUPE)
            html.append(" à ").append(DateTimeUtils.dateToString(_startHour));
        html.append("<br>");

        // Each limit type adds one sentence; the two limited types differ only in their label and
        // in which Date they print.
        switch (_limitType)
        {
            case SANSLIMITE:
                html.append("Sans limite de temps");
                break;
            case AVECLIMITETEMPS:
                // Penalty minutes become milliseconds through a long multiplier, so 5 mn gives
                // 300,000 ms and large values do not overflow int.
                html.append("Avec limite de durée à ").append(DateTimeUtils.dateToString(_durationLimit))
                     .append(" et pénalité de ").append(_penaltyPoints)
                     .append(" points et ").append(DateTimeUtils.millisecondsToString(_penaltyTimeInMn * 60000L))
                     .append(" par ").append(_penaltyInterval).append(" mn de dépassement.");
                break;
            case AVECLIMITEHORAIRE:
                html.append("Avec limite horaire à ").append(DateTimeUtils.dateToString(_limitHour))
                        .append(" et pénalité de ").append(_penaltyPoints)
                        .append(" points et ").append(DateTimeUtils.millisecondsToString(_penaltyTimeInMn * 60000L))
                        .append(" par ").append(_penaltyInterval).append(" mn de dépassement.");
                break;
        }

        return html.toString();
    }

    public EpreuveVector getEpreuvesBetween(Parcours parcours, ParcoursVariante parcoursVariante)
    {
        // A course variant takes precedence over its course; with both null the result is null,
        // which callers have to handle.
        if (parcoursVariante != null)
            return parcoursVariante.getEpreuvesOfEtape(this);
        if (parcours != null)
            return parcours.getEpreuvesOfEtape(this);
        return null;
    }
}
