/*
 * Computes one team's result for one stage from a chip reading and renders it as table columns or
 * as an HTML page. The constructor runs its steps in a fixed order. It takes the team data, then
 * the start, finish and raw duration. It builds one result per epreuve of the team's variant and
 * adds their bonuses, penalties and codes into this object's sums and into a shared validation
 * vector. It then adds stage overrun penalties, combines the totals and attaches extra codes. The
 * column getters and the inner HtmlHelper only read the fields filled in this way.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.EpreuveVisualizationLevel;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class EtapePuceResult
{

	/**
	 * Used as the code of the first entry that _calculateCourseDuration puts in the validation
	 * vector; FINISH_CODE is the code of the entry that _setFinishState appends after all epreuve
	 * codes.
	 */
	public static final int START_CODE = 16;
    public static final int FINISH_CODE = 15;


    /**
	 * Dérive de PuceResult et la complète par l'analyse des codes sur les
	 * épreves.
	 */
	private final PuceResult _puceResult;

	/**
	 * Détail des résultats de chaque épreuve.
	 */
	private final EpreuvePuceResultVector _epreuvePuceResultVector;

	/**
	 * Vecteur détaillé pour la gestion des codes et de leur validité ensemble détaillé de
	 * toute les épreuves de l'étape.
	 */
	private final BaliseValidationStateVector _baliseValidationStateVector = new BaliseValidationStateVector();

	/**
	 * Added unchanged into _totalPoints by _calculateTotalResults and shown as its own column; the
	 * not-classified reset does not clear it.
	 */
	private final int _sanctionPoints;

	/**
	 * Converted to milliseconds with a long literal (1000L) so the product cannot overflow int
	 * before it joins the total time.
	 */
	private final int _sanctionTimeInS;

	/**
	 * Stays null until _calculateCourseDuration picks it from the etape start hour or from the
	 * chip, depending on the start type.
	 */
	private Date _startDate = null;

	private Date _finishDate;

	private String _puceId;

	private String _equipeBib;

	private String _equipeName;

	private String _equipeCategorie;

	private int _totalPoints = 0;

	private long _totalTimeInMs = 0;

	/**
	 * Raw finish minus start in milliseconds; the total time and the duration-limit check both
	 * start from this value.
	 */
	private long _totalDurationInMs;

	/**
	 * Sum of each accumulated epreuve's extra time from its time multiplier, added as is (already
	 * in ms) to the total time.
	 */
	private long _totalTimeMultiplierInMs = 0;

	/**
	 * Sum of stopped-clock time over the accumulated epreuves; subtracted from the total time, and
	 * from the overrun duration when the etape says so.
	 */
	private long _gelDurationInMs =0;

	private int _baliseBonusPoints = 0;

	private int _baliseMalusPoints = 0;

	private long _baliseMalusTimeInS = 0;

	private long _baliseBonusTimeInS = 0;

	/**
	 * Per-epreuve overrun points, summed over the accumulated epreuves; kept apart from the
	 * etape-level overrun points so the two can be shown separately.
	 */
	private int _timeOverrunPenaltyPoints = 0;

	private long _timeOverrunPenaltyTimeInS = 0;

	/**
	 * Epreuve overrun points plus etape overrun points; shown negated in the general columns
	 * because both are subtracted in _totalPoints.
	 */
	private int _totalTimeOverrunPenaltyPoints = 0;

	/**
	 * En minutes.
	 */
	private long _etapeTimeOverrunPenaltyTimeInMn = 0;

	private int _etapeTimeOverrunPenaltyPoints = 0;

	/**
	 * A value of -1 marks a not-classified team; the column builders print "NC" for any negative
	 * rank.
	 */
	private int _rank = 0;

	/**
	 * Only the time-of-day limit path sets this; when the finish is not past the limit it is
	 * forced back to 0, so the HTML never shows a negative overrun.
	 */
	private long _timeOverrunInMs;


	/**
	 * Constructeur qui permet de gérer l'ensemble des calculs des codes, des
	 * points et temps pour une étape.
	 */
	public EtapePuceResult(final PuceResult puceResult, int sanctionPoints, int sanctionTimeInS, boolean withTeammates)
	{
		// The sanction fields are final and must be set before _calculateTotalResults runs inside
		// this constructor.
		_puceResult = puceResult;
        _sanctionPoints = sanctionPoints;
        _sanctionTimeInS = sanctionTimeInS;

		_markNotClassifiedResults(puceResult);
		_setEquipeDataFromPuceResult(puceResult, withTeammates);
		// Must run before the epreuve calculations, because it pushes the start entry first into
		// the validation vector; the reduced HTML relies on that entry sitting at index 0.
		_calculateCourseDuration(puceResult);

		final ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
		// Without a variant for the team there are no epreuves. No finish entry, overrun penalty
		// or total is computed, so _totalPoints and _totalTimeInMs keep their initial 0.
		if (variante == null)
		{
			_epreuvePuceResultVector = new EpreuvePuceResultVector();
		}
		else
		{
			_epreuvePuceResultVector = _calculateResultForAllVarianteEpreuves(variante, puceResult);

			// Order matters here. The finish entry must follow every epreuve code. The
			// duration-overrun check reads _gelDurationInMs, which is only known after the
			// epreuves are accumulated. The totals need the etape overrun penalties.
			_setFinishState();
			_calculateOverrunPenalites(puceResult);
			_calculateTotalResults();
			_calculateExtraBalises(puceResult);
		}

		// les temps restent enregistrés. A voir si ca pose problème...
		if (puceResult.getEquipe().isNotClassified())
		{
			// The reset runs after all calculations, so the dates, the rank of -1 and the
			// validation vector still reflect the chip while the summed times and points read as
			// zero.
			_totalTimeInMs = 0;
			_totalPoints = 0;
            _baliseBonusTimeInS = 0;
            _baliseBonusPoints = 0;
            _baliseMalusPoints = 0;
            _baliseMalusTimeInS = 0;
            _gelDurationInMs = 0;
            _totalDurationInMs = 0;
		}
	}


    public String toHtml(Raid raid, boolean isReducedHtml)
    {
        // HtmlHelper is an inner class, so each call builds a fresh helper that reads this
        // result's fields directly.
        return new HtmlHelper().generateHtml(raid, isReducedHtml);
    }

    public BaliseValidationStateVector getCodeValidationStateVector()
	{
		return _baliseValidationStateVector;
	}

	public PuceResult getPuceResult()
	{
		return _puceResult;
	}

	public int getTotalPoints()
	{
		return _totalPoints;
	}

	public long getTotalTimeInMs()
	{
		return _totalTimeInMs;
	}

	public int getRank()
	{
		return _rank;
	}

	public void setRank(final int value)
	{
		_rank = value;
	}

	public String getEquipeBib()
	{
		return _equipeBib;
	}

	public String getEquipeName()
	{
		return _equipeName;
	}

	public String getEquipeCategorie()
	{
		return _equipeCategorie;
	}

	/**
	 * Builds five team columns, then ten columns for every non-excluded result whose epreuve name
	 * equals the given one. With AVEC_BALISES it adds four more columns per balise, so two
	 * matching results would put two blocks one after the other.
	 */
	public List<Object> getDataColumns(final Epreuve epreuve, EpreuveVisualizationLevel visualizationType)
	{
		final List<Object> result = new ArrayList<>();

		_getEquipeSimpleDataColumns(result);

		for (int i = 0; i < _epreuvePuceResultVector.getVector().size(); i++)
		{
			EpreuvePuceResult epreuveResult = _epreuvePuceResultVector.getVector().get(i);

			if (!epreuveResult.isExcluded() && epreuveResult.getEpreuve().getName().equals(epreuve.getName()))
			{
				_getEpreuveDataColumns(result, epreuveResult, _puceResult.getEquipe().isNotClassified());

				if (visualizationType == EpreuveVisualizationLevel.AVEC_BALISES)
				{
					List<BaliseResult> baliseResultVector = epreuveResult.getBaliseResultVector();
					for (BaliseResult baliseResult : baliseResultVector)
					{
						_getEpreuveBaliseDataColumns(baliseResult, result, _puceResult.getEquipe().isNotClassified());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Columns for the etape: 19 general columns. Unless SIMPLE, each non-excluded result adds its
	 * name plus 10 columns, and COMPLET adds 4 more per balise.
	 */
	public List<Object> getDataColumns(EtapeVisualizationLevel level)
	{
		final List<Object> result = new ArrayList<>();

		_getEquipeGeneralDataColumns(result);

		// SIMPLE stops after the general columns; every other level appends each non-excluded
		// epreuve's name before its ten columns.
		if (level != EtapeVisualizationLevel.SIMPLE)
		{
			for (int i = 0; i < _epreuvePuceResultVector.getVector().size(); i++)
			{
				EpreuvePuceResult epreuveResult = _epreuvePuceResultVector.getVector().get(i);
				if (!epreuveResult.isExcluded())
				{
					result.add(epreuveResult.getEpreuve().getName());

					_getEpreuveDataColumns(result, epreuveResult, _puceResult.getEquipe().isNotClassified());

					if (level == EtapeVisualizationLevel.COMPLET)
					{
						List<BaliseResult> baliseResultVector = epreuveResult.getBaliseResultVector();
						for (BaliseResult baliseResult : baliseResultVector)
						{
							_getEpreuveBaliseDataColumns(baliseResult, result, _puceResult.getEquipe().isNotClassified());
						}
					}
				}
			}
		}
		return result;
	}

	public long getBaliseMalusTimeInS()
	{
		return _baliseMalusTimeInS;
	}

	public int getBaliseMalusPoints()
	{
		return _baliseMalusPoints;
	}

	/**
	 * Recalcule les résultats totaux avec les nouvelles pénalités.
	 */
    public void recalculateTotalResults(long penalitesTimeInS, int penalitesPoints)
	{
		_baliseMalusTimeInS = penalitesTimeInS;
		_baliseMalusPoints = penalitesPoints;

		_calculateTotalResults();
	}

	private void _calculateTotalResults()
	{
		// The malus and bonus points are added as stored while both overrun penalties are
		// subtracted. For example, bonus 40, malus -10, epreuve overrun 2, sanction 0 and etape
		// overrun 3 give 40 - 10 - 2 + 0 - 3 = 25.
		_totalPoints = _baliseMalusPoints + _baliseBonusPoints - _timeOverrunPenaltyPoints + _sanctionPoints - _etapeTimeOverrunPenaltyPoints;
		// Worked example: duration 3,600,000 ms, gel 300,000 ms, balise malus 120 s, etape overrun
		// 5 min and all other terms 0 give 3,600,000 - 300,000 + 120,000 + 300,000 = 3,720,000 ms.
		_totalTimeInMs = _totalDurationInMs - _gelDurationInMs
                    + _baliseMalusTimeInS * 1000
                    + _baliseBonusTimeInS * 1000
                    + _etapeTimeOverrunPenaltyTimeInMn * 60 * 1000
                    + _timeOverrunPenaltyTimeInS * 1000
                    + _sanctionTimeInS * 1000L
                    + _totalTimeMultiplierInMs;

		_totalTimeOverrunPenaltyPoints = _timeOverrunPenaltyPoints + _etapeTimeOverrunPenaltyPoints;
	}

	private void _getEquipeSimpleDataColumns(final List<Object> result)
	{
		// Rank is printed as the string "NC" when negative and as the integer itself otherwise, so
		// this column mixes String and Integer values.
		if (_rank < 0)
		{
			result.add("NC");
		}
		else
		{
			result.add(_rank);
		}
		result.add(_equipeBib);
		result.add(_puceId);
		result.add(_equipeName);
		result.add(_equipeCategorie);
	}

	private void _getEquipeGeneralDataColumns(final List<Object> result)
	{
		if (_rank < 0)
		{
			result.add("NC");
		}
		else
		{
			result.add(_rank);
		}
		result.add(_equipeBib);
		result.add(_puceId);
		result.add(_equipeName);
		result.add(_equipeCategorie);
		result.add(DateTimeUtils.millisecondsToString(_totalTimeInMs));
		result.add("" + _totalPoints);
		result.add(DateTimeUtils.dateToString(_startDate));
		result.add(DateTimeUtils.dateToString(_finishDate));
		result.add(DateTimeUtils.millisecondsToString(_totalDurationInMs));
		result.add(DateTimeUtils.millisecondsToString(_baliseBonusTimeInS*1000));
		// Balise malus time and per-epreuve overrun time share one column; the etape overrun time
		// gets the next column.
		result.add(DateTimeUtils.millisecondsToString(_baliseMalusTimeInS * 1000 + _timeOverrunPenaltyTimeInS * 1000));
		result.add(DateTimeUtils.millisecondsToString(_etapeTimeOverrunPenaltyTimeInMn * 60 * 1000));
		result.add(DateTimeUtils.millisecondsToString(_gelDurationInMs));
		result.add(DateTimeUtils.millisecondsToString(_sanctionTimeInS * 1000L));
		result.add("" + _baliseBonusPoints);
		result.add("" + _baliseMalusPoints);
		result.add("" + -_totalTimeOverrunPenaltyPoints);
		result.add("" + _sanctionPoints);
	}

	private static void _getEpreuveDataColumns(final List<Object> result, EpreuvePuceResult epreuveResult,
											   boolean isNotClassified)
	{
		// A not-classified team still gets exactly ten columns, a zero time followed by nine
		// blanks, so later epreuves stay aligned under their headers.
		if (isNotClassified)
		{
			result.add(DateTimeUtils.millisecondsToString(0L));
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
		}
		else
		{
			result.add(DateTimeUtils.millisecondsToString(epreuveResult.getTotalTimeInMs()));
			result.add("" + epreuveResult.getTotalPoints());
			result.add(DateTimeUtils.millisecondsToString(epreuveResult.getDurationInMs()));
			result.add(DateTimeUtils.millisecondsToString(epreuveResult.getBaliseBonusTimeInS()*1000L));
			result.add(DateTimeUtils.millisecondsToString(epreuveResult.getBaliseMalusTimeInS()*1000L));
			result.add(DateTimeUtils.millisecondsToString(epreuveResult.getTimeOverrunPenaltyTimeInS()*1000L));
			result.add(DateTimeUtils.millisecondsToString(epreuveResult.getGelDurationInMs()));
			result.add("" + epreuveResult.getBaliseBonusPoints());
			result.add("" + epreuveResult.getBaliseMalusPoints());
			result.add("" + -epreuveResult.getTimeOverrunPenaltyPoints());
		}
	}

	private static void _getEpreuveBaliseDataColumns(final BaliseResult baliseResult, final List<Object> result,
													 boolean isNotClassified)
	{
		// Keeps the four-column width per balise even when the values are hidden.
		if (isNotClassified)
		{
			result.add("");
			result.add("");
			result.add("");
			result.add("");
		}
		else
		{
			result.add("" + baliseResult.getBaliseCode());
			// An unpunched balise shows the literal "PM" instead of a punch time.
			if (baliseResult.isPunched())
			{
				result.add(DateTimeUtils.millisecondsToString(baliseResult.getPunchTimeInMs()));
			}
			else
			{
				result.add("PM");
			}
			result.add("" + baliseResult.getPenaltyPoints());
			result.add(DateTimeUtils.millisecondsToString(baliseResult.getPenaltyTimeInS()*1000L));
		}
	}

	private void _markNotClassifiedResults(final PuceResult puceResult)
	{
		if (puceResult.getEquipe().isNotClassified())
		{
			_rank = -1;
		}
	}

	private void _setEquipeDataFromPuceResult(final PuceResult puceResult, boolean withTeammates)
	{
		final Equipe equipe = puceResult.getEquipe();
		_equipeBib = equipe.getBib();

		_puceId = puceResult.getPuce().getId();

		// Chooses what fills the name column: the team members' names when requested, otherwise
		// the team name.
		if (withTeammates)
		{
			_equipeName = equipe.getEquipierNames();
		}
		else
		{
			_equipeName = equipe.getName();
		}
		_equipeCategorie = equipe.getCategorie().getShortName();
	}

	private void _calculateCourseDuration(final PuceResult puceResult)
	{
		// GROUPE uses the etape's common start hour and always marks the start entry as validated.
		// BOITIER uses the chip's own start time and validates it only when that time is not
		// negative.
		switch (puceResult.getEtape().getStartType())
		{
			case GROUPE:
				_startDate = puceResult.getEtape().getStartHour();
				_baliseValidationStateVector.getStateVector().add(new BaliseValidationState(START_CODE, true));
				break;
			case BOITIER:
				_startDate = puceResult.getPuce().getStartTime();
                _baliseValidationStateVector.getStateVector().add(new BaliseValidationState(START_CODE, _startDate.getTime() >= 0));
				break;
		}

		_finishDate = puceResult.getPuce().getFinishTime();
		// A raw difference with nothing subtracted; for example, a start at 09:00:00 and a finish
		// at 10:15:30 give 4,530,000 ms.
		_totalDurationInMs = _finishDate.getTime() - _startDate.getTime();
	}

	private void _calculateOverrunPenalites(final PuceResult puceResult)
	{
		// Only two limit types add etape penalties; any other value leaves the etape overrun
		// fields at 0.
		switch (puceResult.getEtape().getLimitType())
		{
			case AVECLIMITEHORAIRE:
				_calculateTimeOverrunPenalites();
				break;
			case AVECLIMITETEMPS:
				_calculateDurationOverrunPenalites();
				break;
		}
	}

	/**
	 * Adds one result per epreuve of the variant for this etape. A back-and-forth epreuve adds an
	 * extra back result right after it. When an epreuve is exclusive with the next one, both
	 * results are added and only one is kept, while the loser is marked excluded and not summed.
	 */
	private EpreuvePuceResultVector _calculateResultForAllVarianteEpreuves(final ParcoursVariante variante,
																		   final PuceResult puceResult)
	{
		final EpreuvePuceResultVector epreuveResults = new EpreuvePuceResultVector();
		final List<Epreuve> epreuves = variante.getEpreuvesOfEtape(puceResult.getEtape()).getEpreuveVector();
		// Counts the back results inserted so far, so that index i + offset points at epreuve i's
		// own result. For example, with [A back-and-forth, B], A sits at 0, its back result at 1
		// and B at 1 + 1 = 2.
		int offset = 0;
		for (int i = 0; i < epreuves.size(); i++)
		{
			Epreuve epreuve = epreuves.get(i);
			epreuveResults.add(epreuve, puceResult);
			EpreuvePuceResult epreuveResult = epreuveResults.getVector().get(i + offset);
			EpreuvePuceResult epreuveBackResult = null;

			if (epreuve.isBackAndForth())
			{
				Epreuve epreuveBack = epreuve.getFactory().createBackEpreuve(epreuve);

				epreuveResults.add(epreuveBack, puceResult);
				offset++;
				epreuveBackResult = epreuveResults.getVector().get(i + offset);
			}

			// The last epreuve has no successor, so its exclusive flag is ignored. The next
			// epreuve is added directly, and its own back-and-forth flag is not looked at on this
			// path.
			if (epreuve.isExclusiveWithNextEpreuve() && i < epreuves.size() - 1)
			{
				Epreuve nextEpreuve = epreuves.get(i + 1);

				epreuveResults.add(nextEpreuve, puceResult);
				EpreuvePuceResult nextEpreuveResult = epreuveResults.getVector().get(i + offset + 1);
				// Skips the next epreuve in the loop because it has just been handled here; i +
				// offset again lines up with the vector on the next pass.
				i++;

				// More points wins. On equal points the lower total time wins, and on equal points
				// and equal times the next epreuve wins through the final else.
				if (epreuveResult.getTotalPoints() > nextEpreuveResult.getTotalPoints())
				{
					nextEpreuveResult.setExcluded();
				}
				else if (epreuveResult.getTotalPoints() < nextEpreuveResult.getTotalPoints())
				{
					epreuveResult.setExcluded();

					// From here on epreuveResult is the winner, which the comparisons below use to
					// tell which of the pair was kept.
					epreuveResult = nextEpreuveResult;
				}
				// Si les points sont identiques, on compare le temps total.
				else if (epreuveResult.getTotalTimeInMs() < nextEpreuveResult.getTotalTimeInMs())
				{
					nextEpreuveResult.setExcluded();
				}
				else
				{
					epreuveResult.setExcluded();

					epreuveResult = nextEpreuveResult;
				}
			}

			// Codes enter the validation vector in the order of epreuveResults, which the reduced
			// HTML follows: the forward result, then its back result, then a next epreuve that won.
			if (epreuveBackResult != null && epreuveResult.getEpreuve() != epreuve)
			{
				// A back result is summed whichever result of the pair wins; the excluded forward
				// result never reaches _calculateEpreuveResult.
				_calculateEpreuveResult(epreuveBackResult);
			}
			_calculateEpreuveResult(epreuveResult);
			if (epreuveBackResult != null && epreuveResult.getEpreuve() == epreuve)
			{
				_calculateEpreuveResult(epreuveBackResult);
			}
		}
		return epreuveResults;
	}

	private void _setFinishState()
	{
		// 2 * 24 * 60 * 60 * 1000 = 172,800,000, which still fits in an int.
		int twoDaysInMs = 2*24*60*60*1000;
        // The finish entry is validated only when the finish time lies in [0, 172,800,000) ms.
        boolean validated = _finishDate.getTime() < twoDaysInMs && _finishDate.getTime() >= 0;
		_baliseValidationStateVector.getStateVector().add(new BaliseValidationState(FINISH_CODE, validated));
	}

    private void _calculateExtraBalises(final PuceResult puceResult)
    {
        ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());

        // Fetches the variant again instead of reusing the constructor's; it is only reached when
        // the constructor found a non-null variant.
        EpreuveVector epreuvesOfEtape = variante.getEpreuvesOfEtape(puceResult.getEtape());

        _baliseValidationStateVector.setExtraCodes(epreuvesOfEtape.getExtraCodes(puceResult));
    }

	/**
	 * Appends the epreuve's codes, punch states and punch times to the validation vector, then
	 * adds each of its components into the etape sums. Each call adds once, so calling it twice
	 * for one result would double its share.
	 */
	private void _calculateEpreuveResult(final EpreuvePuceResult epreuvePuceResult)
	{
		_baliseValidationStateVector.add(epreuvePuceResult.getEpreuveBaliseCodes(), epreuvePuceResult.getBalisePunchStates(), epreuvePuceResult.getBalisePunchTimesInMs());
		_baliseBonusPoints += epreuvePuceResult.getBaliseBonusPoints();
		_baliseMalusPoints += epreuvePuceResult.getBaliseMalusPoints();
		_baliseBonusTimeInS += epreuvePuceResult.getBaliseBonusTimeInS();
		_baliseMalusTimeInS += epreuvePuceResult.getBaliseMalusTimeInS();
		_timeOverrunPenaltyPoints += epreuvePuceResult.getTimeOverrunPenaltyPoints();
		_timeOverrunPenaltyTimeInS += epreuvePuceResult.getTimeOverrunPenaltyTimeInS();
		_gelDurationInMs += epreuvePuceResult.getGelDurationInMs();
		_totalTimeMultiplierInMs += epreuvePuceResult.getTotalTimeMultiplierInMs();
	}

	private void _calculateTimeOverrunPenalites()
	{
		final Etape etape = _puceResult.getEtape();
		// A positive value means the finish came after the etape's limit hour.
		_timeOverrunInMs = _finishDate.getTime() - etape.getLimitHour().getTime();

		if (_timeOverrunInMs > 0)
		{
            // The overrun is cut into started intervals. For example, 450,000 ms is 7.5 min, and
            // with a 5-min interval ceil(1.5) = 2, so points and minutes are each 2 times the
            // etape's per-interval penalty.
            float minutes = (float) _timeOverrunInMs/(1000*60);
            float interval = etape.getPenaltyInterval();
            int startedIntervals = (int) Math.ceil(minutes/interval);
			_etapeTimeOverrunPenaltyPoints = startedIntervals * etape.getPenaltyPoints();
			// The cast to long comes before the multiplication, so the minute count is computed in
			// long.
			_etapeTimeOverrunPenaltyTimeInMn = ((long)startedIntervals * etape.getPenaltyTimeInMn());
		}
		else
		{
			_timeOverrunInMs = 0;
		}
	}

	private void _calculateDurationOverrunPenalites()
    {
        Etape etape = _puceResult.getEtape();
        // Measures the raw race duration against the etape's duration limit, read as milliseconds
        // through getTime().
        long differenceInMs = _totalDurationInMs - etape.getDurationLimit().getTime();
        if (etape.isGelUsedInTimeLimit())
        {
            // With this option, stopped-clock time does not count toward the limit: a 65-min run
            // with 10 min of gel against a 60-min limit gives -5 min, so no penalty.
            differenceInMs -= _gelDurationInMs;
        }

        // Unlike the time-of-day path, this branch leaves _timeOverrunInMs untouched.
        if (differenceInMs > 0)
        {
            float minutes = (float) differenceInMs / (1000 * 60);
            float interval = etape.getPenaltyInterval();
            int startedIntervals = (int) Math.ceil(minutes / interval);
            _etapeTimeOverrunPenaltyPoints = startedIntervals * etape.getPenaltyPoints();
            _etapeTimeOverrunPenaltyTimeInMn = (long) startedIntervals * etape.getPenaltyTimeInMn();
        }
    }

    /**
     * Inner, non-static class: both generators read the enclosing result's fields, so they must
     * only be called after the constructor has finished.
     */
    final class HtmlHelper
    {
        String generateHtml(Raid raid, boolean isReducedResult)
        {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang='fr-FR'><head><meta charset='UTF-8'></head><body>");

            // The raid's print header and footer are added only when they are not empty; the
            // chosen body goes between them.
            if (!raid.getPrintHeader().isEmpty())
            {
                html.append("<font size=3>").append(raid.getPrintHeader()).append("</font><br><br>");
            }

            if (isReducedResult)
            {
                html.append(_generateReducedHtml());
            }
            else
            {
                html.append(_generateStandardHtml());
            }

            if (!raid.getPrintFooter().isEmpty())
            {
                html.append("<br><font size=3>").append(raid.getPrintFooter()).append("</font>");
            }

            html.append("</body></html>");

            return html.toString();
        }

        String _generateReducedHtml()
        {
            StringBuilder result = new StringBuilder();

            result.append("<b>Dossard :</b> ").append(_puceResult.getEquipe().getBib()).append("<br>");
            result.append("<b>Puce :</b> ").append(_puceResult.getEquipe().getPuceIdsAsString()).append("<br>");
            result.append("<b>" + "Équipe :</b> ").append(_puceResult.getEquipe().getName()).append("<br>");
            // Lists every team member, each on its own smaller line, under the team name.
            for (Equipier equipier: _puceResult.getEquipe().getEquipierVector().getEquipierVector())
            {
                result.append("<span style='font-size:85%'>").append(equipier.toString()).append("</span><br>");
            }
            result.append("<b>Catégorie :</b> ").append(_puceResult.getEquipe().getCategorie().getLongName()).append("<br>");

            result.append("<br><b>Parcours :</b> ").append(_puceResult.getParcours().getName()).append("<br>");
            result.append("<b>" + "Étape :</b> ").append(_puceResult.getEtape().getName()).append("<br>");

            result.append("<br>");
            result.append("<b>Départ :</b> ");
            result.append(DateTimeUtils.dateToString(_startDate)).append("<br>");
            result.append("<b>Arrivée :</b> ");
            result.append(DateTimeUtils.dateToString(_finishDate)).append("<br>");
            result.append("<b>Temps de course :</b> ");
            // Recomputes the running time from the dates instead of reading _totalDurationInMs, so
            // it still shows a value after the not-classified reset has zeroed that field.
            result.append(DateTimeUtils.millisecondsToString(_finishDate.getTime() - _startDate.getTime())).append("<br>");

            result.append("<b>Temps final :</b> ");
            result.append(DateTimeUtils.millisecondsToString(_totalTimeInMs)).append("<br>");

            // Shows the bonus points against the stage's total available points from the variant,
            // for example "30 / 50", and only when the bonus is not zero.
            if (_baliseBonusPoints != 0)
            {
                result.append("<b>Points avant Bonif/Penal :</b> ");
                ParcoursVariante variante = _puceResult.getParcours().getVarianteFromEquipe(_puceResult.getEquipe());
                int totalPoints = variante.getEtapeEpreuveMap().getTotalPoints(_puceResult.getEtape());
                result.append(_baliseBonusPoints).append(" / ").append(totalPoints).append("<br>");
            }

            if (_baliseMalusPoints != 0)
            {
                result.append("<b>Pénalité de points :</b> ");
                result.append(_baliseMalusPoints).append("<br>");
            }

            if (_timeOverrunPenaltyPoints != 0)
            {
                result.append("<b>Pénalité en points pour dépassement :</b> ");
                result.append(-_timeOverrunPenaltyPoints).append("<br>");
            }

            if (_totalPoints != 0)
            {
                result.append("<b>Total des points :</b> ");
                result.append(_totalPoints).append("<br>");
            }

            if (_baliseBonusTimeInS != 0)
            {
                result.append("<b>Bonification de temps :</b> ");
                result.append(DateTimeUtils.millisecondsToString(_baliseBonusTimeInS*1000)).append("<br>");
            }

            // Balise malus time and per-epreuve overrun time are shown as one sum, matching the
            // general columns.
            if (_baliseMalusTimeInS + _timeOverrunPenaltyTimeInS != 0)
            {
                result.append("<b>Pénalité de temps :</b> ");
                result.append(DateTimeUtils.millisecondsToString(_baliseMalusTimeInS * 1000 + _timeOverrunPenaltyTimeInS * 1000)).append("<br>");
            }

            if (_gelDurationInMs != 0)
            {
                result.append("<b>Gel du chronomètre :</b>&nbsp;");
                result.append(DateTimeUtils.millisecondsToString(_gelDurationInMs)).append("<br>");
            }

            if (_etapeTimeOverrunPenaltyTimeInMn != 0)
            {
                result.append("<b>Pénalité en temps pour dépassement :</b> ");
                result.append(DateTimeUtils.millisecondsToString(_etapeTimeOverrunPenaltyTimeInMn * 60 * 1000)).append("<br>");
            }

            result.append("<br>");
            result.append(_puceResult.getCodesToHtml());
            result.append("<br>");

            // Running offset into the validation vector. It only grows for non-excluded results,
            // which matches the vector, since only those were added to it.
            int index = 0;

            List<EpreuvePuceResult> epreuveResults = _epreuvePuceResultVector.getVector();
            for (EpreuvePuceResult epreuveResult : epreuveResults)
            {
                if (epreuveResult.isExcluded())
                {
                    continue;
                }
                Epreuve epreuve = epreuveResult.getEpreuve();
                result.append("<br><b>Épreuve</b> : ").append(epreuve.getName()).append("<br>");
                result.append("<font size=3>Durée de la section : ");

                if (epreuve.isTimed())
                {
                    // The absolute value keeps a negative section duration from printing with a
                    // sign.
                    result.append(DateTimeUtils.millisecondsToString(Math.abs(epreuveResult.getDurationInMs()))).append("</font><br>");
                }
                else
                {
                    // Untimed epreuves show a cross mark entity instead of a duration.
                    result.append("&#10060;").append("</font><br>");
                }

                result.append("<font size=3>Temps final : ");
                if (epreuve.isTimed())
                {
                    result.append(DateTimeUtils.millisecondsToString(epreuveResult.getTotalTimeInMs())).append("</font><br>");
                }
                else
                {
                    result.append("&#10060;").append("</font><br>");
                }
                result.append("<table style='font-size:70%' cellpadding='5'>");
                result.append("<tr align=center style='font-weight:bold'>");
                result.append("<th>code</th><th>temps</th><th>code</th><th>temps</th><th>code</th><th>temps</th><th>code</th><th>temps</th>");
                result.append("</tr>");
                // Four balises per row. Entries come from the validation vector at index + j + 1,
                // and the +1 skips the start entry. For example, a first epreuve with 6 balises
                // reads entries 1-4 and then 5-6, and the next epreuve starts at entry 7.
                for (int j = 0; j < epreuveResult.getBaliseResultVector().size(); j += 4)
                {
                    List<BaliseValidationState> stateVector = _baliseValidationStateVector.getStateVector();
                    result.append("<tr align=center>").append("<td height=0><b>").append(stateVector.get(index + j + 1).getCode()).append("</b></td>");
                    result.append("<td height=0>").append(stateVector.get(index + j + 1).getPunchTimeAsString()).append("</td>");

                    // Each further pair of cells is written only when that balise exists, so the
                    // last row may be shorter than four.
                    if (j + 1 < epreuveResult.getBaliseResultVector().size())
                    {

                        result.append("<td height=0><b>").append(stateVector.get(index + j + 2).getCode()).append("</b></td>");
                        result.append("<td height=0>").append(stateVector.get(index + j + 2).getPunchTimeAsString()).append("</td>");
                    }

                    if (j + 2 < epreuveResult.getBaliseResultVector().size())
                    {
                        result.append("<td height=0><b>").append(stateVector.get(index + j + 3).getCode()).append("</b></td>");
                        result.append("<td height=0>").append(stateVector.get(index + j + 3).getPunchTimeAsString()).append("</td>");
                    }

                    if (j + 3 < epreuveResult.getBaliseResultVector().size())
                    {
                        result.append("<td height=0><b>").append(stateVector.get(index + j + 4).getCode()).append("</b></td>");
                        result.append("<td height=0>").append(stateVector.get(index + j + 4).getPunchTimeAsString()).append("</td>");
                    }
                    result.append("</tr>");
                }
                // Moves past this epreuve's balises so the next table reads its own entries from
                // the validation vector.
                index += epreuveResult.getBaliseResultVector().size();
                result.append("</table>");
            }
            return result.toString();
        }

        /**
         * Unlike the reduced page, this page reads each BaliseResult directly instead of the
         * validation vector, and it also shows the overrun and multiplier settings of each
         * epreuve.
         */
        String _generateStandardHtml()
        {
            StringBuilder result = new StringBuilder();

            result.append("<table><tr>");

            // Tableau qui contient le parcours et l'étape
            result.append("<td valign='top'><table cellpadding='8'>");
            result.append("<tr><td>Parcours : ").append(_puceResult.getParcours().getName()).append("</td></tr>");
            result.append("<tr><td>Étape : ").append(_puceResult.getEtape().getName()).append("</td></tr>");
            result.append("</table>");

            // tableau qui contient les informations du coureur et de
            // l'équipier.
            result.append("<td><table cellpadding='8'>");
            result.append("<tr><td>Dossard : ").append(_puceResult.getEquipe().getBib()).append("</td></tr>");
            result.append("<tr><td>" + "Équipe : ").append(_puceResult.getEquipe().getName()).append("</td></tr>");
            for (Equipier equipier : _puceResult.getEquipe().getEquipierVector().getEquipierVector())
            {
                result.append("<tr><td><span style='font-size:85%'>").append(equipier.toString()).append("</span><br></td></tr>");
            }
            result.append("</table></td>");
            result.append("</tr></table>");

            // On remplit le tableau pour les résultats de l'étape.
            result.append("<b>Résultats de l'étape</b><br>");
            result.append("Temps final : ");
            result.append(DateTimeUtils.millisecondsToString(_totalTimeInMs)).append("<br>");

            result.append("Total des points : ");
            result.append(_totalPoints)
                    .append("<br><br>");

            result.append("<b>Détails de l'étape</b>").append("<br><table style='font-size:80%' cellpadding='5'>");
            result.append("<tr><td>Heure de départ : ").append(DateTimeUtils.dateToString(_startDate)).append("</td>");
            result.append("<td>Bonification de temps : ");
            result.append(DateTimeUtils.millisecondsToString(_baliseBonusTimeInS*1000)).append("</td>");
            result.append("<td>Bonification de points : ");
            result.append(_baliseBonusPoints)
                    .append("</td></tr>");

            result.append("<tr><td>Heure d'arrivée : ").append(DateTimeUtils.dateToString(_finishDate)).append("</td>");

            result.append("<td>Pénalité de temps : ");
            result.append(DateTimeUtils.millisecondsToString(_baliseMalusTimeInS * 1000 + _timeOverrunPenaltyTimeInS * 1000)).append("</td>");
            result.append("<td>Pénalité de points : ");
            result.append(_baliseMalusPoints)
                    .append("</td></tr>");

            result.append("<tr><td>Temps de course : ");
            result.append(DateTimeUtils.millisecondsToString(_totalDurationInMs)).append("</td>");

            result.append("<td>Gel du chronomètre : ");
            result.append(DateTimeUtils.millisecondsToString(_gelDurationInMs)).append("</td></tr>");

            result.append("<tr>");

            // Shows only the time-of-day overrun; on a duration-limited etape this field stays at
            // 0.
            result.append("<td>Temps de dépassement : ").append(DateTimeUtils.millisecondsToString(_timeOverrunInMs)).append("</td>");

            result.append("<td>Pénalité de dépassement (pts) : ");
            result.append(-_timeOverrunPenaltyPoints).append("</td>");

            result.append("<td>Pénalité de dépassement (tps) : ");
            result.append(DateTimeUtils.millisecondsToString(_etapeTimeOverrunPenaltyTimeInMn * 60 * 1000)).append("</td></tr>");
            result.append("</table>");

            result.append("<br>").append(_puceResult.getCodesToHtml()).append("<br>");

            for (int i = 0; i < _epreuvePuceResultVector.getVector().size(); ++i)
            {
                EpreuvePuceResult epreuveResult = _epreuvePuceResultVector.getVector().get(i);
                if (epreuveResult.isExcluded()) continue;

                Epreuve epreuve = epreuveResult.getEpreuve();

                result.append("<br><b>").append(epreuve.getType().toCapitalizeString()).append(" : ");
                result.append(epreuve.getName()).append("</b></br>");

                result.append("<span style='font-size:80%';>");
                // The multiplier line appears only above 1, and the penalty rule appears for every
                // limit type other than SANSLIMITE.
                if (epreuve.getTimeMultiplier() > 1)
                {
                    result.append(" (Multiplicateur de temps : ").append(epreuve.getTimeMultiplier()).append(" )<br>");
                }
                if (epreuve.getLimitType() != LimitType.SANSLIMITE)
                {
                    result.append(" Pénalité de dépassement : ").append(epreuve.getPenaltyPoints()).append(" pts");
                    result.append(" et ").append(epreuve.getPenaltyTimeInMn()).append(" min pour chaque ").append(epreuve.getPenaltyIntervalInMn()).append(" min<br>");
                }
                result.append("</span>");

                // Tableau récapitulatif de l'épreuve
                result.append("<table style='font-size:80%' cellpadding='5'>");

                result.append("<tr><td>Durée de la section : ");
                if (epreuve.isTimed())
                {
                    result.append(DateTimeUtils.millisecondsToString(Math.abs(epreuveResult.getDurationInMs()))).append("</td>");
                }
                else
                {
                    result.append("&#10060;").append("</font><br>");
                }

                result.append("<td>Bonification de temps : ").append(DateTimeUtils.millisecondsToString(epreuveResult.getBaliseBonusTimeInS()*1000L))
                        .append("</td>");
                result.append("<td>Bonification de points : ").append(epreuveResult.getBaliseBonusPoints()).append("</td></tr>");
                result.append("<tr><td>Total des points : ").append(epreuveResult.getTotalPoints()).append("</td>");

                result.append("<td>Pénalité de temps : ").append(DateTimeUtils.millisecondsToString(epreuveResult.getBaliseMalusTimeInS()*1000L))
                        .append("</td>");
                result.append("<td>Pénalité de points : ").append(epreuveResult.getBaliseMalusPoints()).append("</td></tr>");

                result.append("<tr><td>Temps final : ");
                if (epreuve.isTimed())
                {
                    result.append(DateTimeUtils.millisecondsToString(epreuveResult.getTotalTimeInMs())).append("</td>");
                }
                else
                {
                    result.append("&#10060;").append("</font><br>");
                }

                result.append("</td></tr>");
                result.append("<tr>");

                result.append("<td>Temps de dépassement : ").append(DateTimeUtils.millisecondsToString(epreuveResult.getTimeOverrunInMs()));

                result.append("<td>Pénalité de dépassement (pts) : ").append(-epreuveResult.getTimeOverrunPenaltyPoints()).append("</td>");

                result.append("<td>Pénalité de dépassement (tps) : ").append(DateTimeUtils.millisecondsToString(epreuveResult.getTimeOverrunPenaltyTimeInS()*1000L)).append("</td>");

                result.append("</tr></table>");

                // Partie qui s'occupe d'afficher chaque balises par ligne
                result.append("<table style='font-size:70%;' cellpadding='5'>");
                result.append("<tr align=center style='font-weight:bold'>");
                result.append("<th>Code</th><th>Validation</th><th>Points</th><th>Temps<br>penal</th>");
                result.append("<th>Code</th><th>Validation</th><th>Points</th><th>Temps<br>penal</th>");
                result.append("<th>Code</th><th>Validation</th><th>Points</th><th>Temps<br>penal</th>");
                result.append("</tr>");

                // Three balises per row, taken in vector order from the current result; j steps by
                // 3 and k fills the row's cells.
                for (int j = 0; j < _epreuvePuceResultVector.getVector().get(i).getBaliseResultVector().size(); j += 3)
                {
                    result.append("<tr>");
                    for (int k = 0; k < 3; ++k)
                    {
                        // Cells past the last balise are left out, so the final row may hold fewer
                        // than three balises.
                        if (_epreuvePuceResultVector.getVector().get(i).getBaliseResultVector().size() > j + k)
                        {
                            BaliseResult baliseResult = _epreuvePuceResultVector.getVector().get(i).getBaliseResultVector().get(j + k);
                            result.append("<td><b>").append(baliseResult.getBaliseCode()).append("</b></td>");
                            result.append("<td>");
                            if (baliseResult.isPunched())
                            {
                                result.append(DateTimeUtils.millisecondsToString(baliseResult.getPunchTimeInMs()));
                            }
                            else
                            {
                                result.append("PM</td>");
                            }
                            // Puts "+" before positive penalty points and times through _sign;
                            // zero gets no prefix.
                            result.append("<td>").append(_sign(baliseResult.getPenaltyPoints())).append(baliseResult.getPenaltyPoints()).append("</td>");
                            result.append("<td>").append(_sign(baliseResult.getPenaltyTimeInS())).append(DateTimeUtils.millisecondsToString(baliseResult.getPenaltyTimeInS()*1000L)).append("</td>");
                        }
                    }
                    result.append("</tr>");
                }
                result.append("</table>");
            }

            return result.toString();
        }

        /**
         * Returns "+" only for strictly positive values and an empty string for zero and
         * negatives; int arguments widen to long.
         */
        private String _sign(final long time)
        {
            return time > 0 ? "+" : "";
        }
    }
}
