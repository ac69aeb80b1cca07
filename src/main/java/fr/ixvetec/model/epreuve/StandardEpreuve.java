/*
 * Models a standard race stage: it stores its timing, ordering and chaining flags, builds its
 * balises, computes a leg duration and renders an HTML summary. Each flag has a getter and setter,
 * and most also have an "AsString" form that gives "1" or "0". computeDurationInMs picks absolute
 * or signed elapsed time from the ascenseur flag. toHtml reads these flags and asks the
 * surrounding EpreuveVector about neighbouring stages to describe where timing starts and stops.
 * Back-and-forth is fixed off for this type.
 */
package fr.ixvetec.model.epreuve;

import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.balise.BaliseVector;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public final class StandardEpreuve extends Epreuve
{
  /**
   * Starts at the epoch; toHtml prints it only when the limit type is AVECLIMITEHORAIRE.
   */
  private Date _timeLimit = new Date(0);
  /**
   * Defaults to 1; toHtml mentions the multiplier only when it is above 1.
   */
  private int _timeMultiplier = 1;
  private boolean _isTimed = true;
  private boolean _enLigne = false;
  private boolean _isStartLastBaliseOfPreviousEpreuve = false;
  private boolean _isFinishFirstBaliseOfNextEpreuve = false;
  private boolean _toBeDoneAfterFinish = false;
  private boolean _toBeDoneBeforeNextEpreuve = false;
  private boolean _toBeDoneAfterPreviousEpreuve = false;
  private boolean _exclusiveWithNextEpreuve = false;
  private boolean _ascenseur = false;

  @VisibleForTesting
  public StandardEpreuve()
  {
    // Passes a null balise model to the base, so addBalisesFromNumbers would apply that null model
    // to each new balise.
    super(null);
  }

  public StandardEpreuve(Balise globalBaliseModel)
  {
    super(globalBaliseModel);
  }

  @Override
  public boolean isAscenseur()
  {
    return _ascenseur;
  }

  @Override
  public void setAscenseur(boolean value)
  {
    _ascenseur = value;
  }

  @Override
  public String getIsAscenseurAsString()
  {
    return _ascenseur ? "1" : "0";
  }

  @Override
  public int getTimeMultiplier()
  {
    return _timeMultiplier;
  }

  @Override
  public void setTimeMultiplier(int timeMultiplier)
  {
    _timeMultiplier = timeMultiplier;
  }

  @Override
  public boolean isTimed()
  {
    return _isTimed;
  }

  @Override
  public void setTimed(boolean timed)
  {
    _isTimed = timed;
  }

  @Override
  public String getIsTimeAsString()
  {
    return isTimed() ? "1" : "0";
  }

  @Override
  public Date getTimeLimit()
  {
    return _timeLimit;
  }

  @Override
  public void setTimeLimit(Date timeLimit)
  {
    _timeLimit = timeLimit;
  }

  @Override
  public boolean isEnLigne()
  {
    return _enLigne;
  }

  @Override
  public void setEnLigne(boolean enLigne)
  {
    _enLigne = enLigne;
  }

  @Override
  public boolean isStartTheLastBaliseOfPreviousEpreuve()
  {
    return _isStartLastBaliseOfPreviousEpreuve;
  }

  @Override
  public void setStartTheLastBaliseOfPreviousEpreuve(boolean value)
  {
    _isStartLastBaliseOfPreviousEpreuve = value;
  }

  @Override
  public boolean isFinishTheFirstBaliseOfNextEpreuve()
  {
    return _isFinishFirstBaliseOfNextEpreuve;
  }

  @Override
  public void setFinishTheFirstBaliseOfNextEpreuve(boolean finishOfEpreuve)
  {
    _isFinishFirstBaliseOfNextEpreuve = finishOfEpreuve;
  }

  @Override
  public String getDebutEpreuve()
  {
    // "1" when timing starts at the previous stage's last balise instead of this stage's first.
    return isStartTheLastBaliseOfPreviousEpreuve() ? "1" : "0";
  }

  @Override
  public String getFinEpreuve()
  {
    return isFinishTheFirstBaliseOfNextEpreuve() ? "1" : "0";
  }

  @Override
  public String getIsCourseInRowAsString()
  {
    return isEnLigne() ? "1" : "0";
  }

  @Override
  public boolean isToBeDoneAfterFinish()
  {
    return _toBeDoneAfterFinish;
  }

  @Override
  public void setToBeDoneAfterFinish(boolean value)
  {
    _toBeDoneAfterFinish = value;
  }

  @Override
  public String getDoneAfterFinishAsString()
  {
    return isToBeDoneAfterFinish() ? "1" : "0";
  }

  @Override
  public boolean isExclusiveWithNextEpreuve()
  {
    return _exclusiveWithNextEpreuve;
  }

  @Override
  public void setExclusiveWithNextEpreuve(boolean exclusiveWithNextEpreuve)
  {
    _exclusiveWithNextEpreuve = exclusiveWithNextEpreuve;
  }

  @Override
  public String getExclusiveWithNextEpreuveAsString()
  {
    return _exclusiveWithNextEpreuve ? "1" : "0";
  }

  @Override
  public boolean isToBeDoneBeforeNextEpreuve()
  {
    return _toBeDoneBeforeNextEpreuve;
  }

  @Override
  public void setToBeDoneBeforeNextEpreuve(boolean toBeDoneBeforeNextEpreuve)
  {
    _toBeDoneBeforeNextEpreuve = toBeDoneBeforeNextEpreuve;
  }

  @Override
  public String getIsBeforeNextEpreuveAsString()
  {
    return isToBeDoneBeforeNextEpreuve() ? "1" : "0";
  }

  @Override
  public boolean isToBeDoneAfterPreviousEpreuve()
  {
    return _toBeDoneAfterPreviousEpreuve;
  }

  @Override
  public void setToBeDoneAfterPreviousEpreuve(boolean toBeDoneAfterPreviousEpreuve)
  {
    _toBeDoneAfterPreviousEpreuve = toBeDoneAfterPreviousEpreuve;
  }

  @Override
  public String getIsAfterPreviousEpreuveAsString()
  {
    return isToBeDoneAfterPreviousEpreuve() ? "1" : "0";
  }

  @Override
  public EpreuveFactory getFactory()
  {
    // Returns a new factory on each call; the factory holds no state.
    return new StandardEpreuveFactory();
  }

  @Override
  public String getSymbol(boolean isSelected)
  {
    // The selected state uses the lighter orange; the glyph then depends only on whether the stage
    // is timed.
    String color = isSelected ? "#fea347" : "#ff7f00";

    if (isTimed()) {
      return "<span style='color:"+color+";font-weight:bold;font-size:large'>&#9201; </span>";
    }
    else {
      return "<span style='color:"+color+";font-weight:bold;font-size:large'>&#9706; </span>";
    }
  }

  @Override
  public void addBalise(Balise balise)
  {
    getBaliseVector().addBalise(balise);
  }

  @Override
  public boolean isBackAndForth()
  {
    // Always false here, whatever was passed to setBackAndForth.
    return false;
  }

  /**
   * The value is discarded, so isBackAndForth keeps returning false.
   */
  @Override
  public void setBackAndForth(boolean backAndForth)
  {
    // Do nothing
  }

  @Override
  public String getIsBackAndForthAsString()
  {
    return "0";
  }

  @Override
  public void addBalisesFromNumbers(List<Integer> list)
  {
    // Each number becomes a new Balise with the model applied, appended in list order; repeated
    // numbers are appended again and an empty list adds nothing.
    for (int number : list)
    {
      Balise balise = new Balise(number);
      balise.applyModel(getBaliseModel());
      getBaliseVector().addBalise(balise);
    }
  }

  @Override
  public long computeDurationInMs(Date startTime, Date finishTime)
  {
    long result;

    // Ascenseur stages delegate to DateTimeUtils; the others use the raw signed difference.
    if (isAscenseur())
    {
      result = DateTimeUtils.getAbsoluteElapsedTimeInMillis(startTime, finishTime);
    }
    else
    {
      // Negative when finish precedes start; for example, 10:00 to 10:45 gives 2,700,000 ms.
      result = finishTime.getTime() - startTime.getTime();
    }
    return result;
  }

  @Override
  public EpreuveType getType()
  {
    return EpreuveType.EPREUVE;
  }

  @Override
  String toHtml(EpreuveVector epreuves)
  {
    StringBuilder html = new StringBuilder();

    html.append("<li><b>Épreuve : ").append(getName()).append("</b><br>");

    // Only the three listed limit types append text, so any other value leaves this part empty
    // before the line break.
    switch (getLimitType())
    {
      case SANSLIMITE:
        html.append("Sans limite de temps");
        break;
      case AVECLIMITETEMPS:
        // The duration limit comes from the base's getDurationLimit, while the clock-time case
        // below uses this class's _timeLimit; penalty minutes times 60000L gives milliseconds (5
        // mn gives 300000), computed as a long.
        html.append("Avec limite de durée à ")
                .append(DateTimeUtils.dateToString(getDurationLimit()))
                .append(" et pénalité de ")
                .append(getPenaltyPoints()).append(" points et ")
                .append(DateTimeUtils.millisecondsToString(getPenaltyTimeInMn() * 60000L))
                .append(" par ")
                .append(getPenaltyIntervalInMn())
                .append(" mn de dépassement.");
        break;
      case AVECLIMITEHORAIRE:
        html.append("Avec limite horaire à ").append(DateTimeUtils.dateToString(getTimeLimit()))
                .append(" et pénalité de ").append(getPenaltyPoints()).append(" points et ")
                .append(DateTimeUtils.millisecondsToString(getPenaltyTimeInMn() * 60000L))
                .append(" par ")
                .append(getPenaltyIntervalInMn())
                .append(" mn de dépassement.");
        break;
    }

    html.append("<br>");

    if (isTimed())
    {
      html.append("Épreuve chronométrée entre ");
      // The first-stage check comes first, so the first stage always says "le départ" even if it
      // is chained to a previous stage.
      if (epreuves.isFirstEpreuve(this))
      {
        html.append("le départ et ");
      }
      else if (isStartTheLastBaliseOfPreviousEpreuve())
      {
        // A chained start shows the previous stage's last code instead of this stage's own first
        // balise.
        html.append("la balise ").append(epreuves.getLastCodeOfPreviousEpreuve(this)).append(" et ");
      }
      else
      {
        html.append("la balise ").append(getBaliseVector().getFirstBaliseNumber()).append(" et ");
      }

      // As with the start, being last before the finish takes priority over the chaining flag.
      if (epreuves.isLastEpreuveBeforeFinish(this))
      {
        html.append("l'arrivée.");
      }
      else if (isFinishTheFirstBaliseOfNextEpreuve())
      {
        html.append("la balise ").append(epreuves.getFirstCodeOfNextEpreuve(this));
      }
      else
      {
        html.append("la balise ").append(getBaliseVector().getLastBaliseNumber()).append(".");
      }

      html.append("<br>");
    }
    else
    {
      html.append("Épreuve non chronométrée.<br>");
    }

    if (isToBeDoneAfterPreviousEpreuve())
    {
      html.append("Postes à valider après l'épreuve précédente.<br>");
    }

    if (isToBeDoneBeforeNextEpreuve())
    {
      html.append("Postes à valider avant l'épreuve suivante.<br>");
    }

    // A multiplier of 1, zero or a negative value prints nothing.
    if (getTimeMultiplier() > 1)
    {
      html.append("Temps de l'épreuve &#215; ").append(getTimeMultiplier()).append(".<br>");
    }

    if (isEnLigne())
    {
      html.append("Postes à valider en ordre imposé.<br>");
    }
    else
    {
      html.append("Postes à valider en ordre libre.<br>");
    }

    if (isToBeDoneAfterFinish())
    {
      html.append("Epreuve effectuée après l'arrivée.<br>");
    }

    // The balise count and the balise vector's own HTML come last, just before the list item
    // closes.
    BaliseVector baliseVector = getBaliseVector();
    html.append("Nombre de balises : ").append(baliseVector.getSize());
    html.append(baliseVector.toHtml());
    html.append("</li>");

    return html.toString();
  }
}
