/*
 * Scores one PuceResult against one epreuve. The constructor asks PunchValidatorFactory for
 * per-balise punch states and times, and clears punches that fall outside the window set by the
 * neighbouring epreuves. It then turns the states into BaliseResult entries, derives start and
 * finish dates, and computes gel duration, overrun penalties and the point and time totals. The
 * steps run in that order because each one reads fields written by the one before. Every field is
 * final and set in the constructor, except the overrun fields, written by
 * _calculateTimeOverrunPenalites, and the exclusion flag.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.balise.BaliseVector;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.GelEpreuve;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

final class EpreuvePuceResult {
	private final Epreuve                    _epreuve;
	private final List<BaliseResult>         _baliseResultVector;
	private final int                        _totalPoints;
	private final long                      _totalTimeInMs;
	private final long                      _durationInMs;
	private final long                       _totalTimeMultiplierInMs;
	private final long                      _gelDurationInMs;
	private final long                      _baliseBonusTimeInS;
	private final long                      _baliseMalusTimeInS;
	private final int                        _baliseBonusPoints;
	private final int                        _baliseMalusPoints;
	/**
	 * These three arrays are read by position, and position i also matches the i-th balise of the
	 * epreuve's balise vector; all three are null on instances made by the test constructor.
	 */
	private final int[]                      _epreuveBaliseCodes;
	private final long[]                    _balisePunchTimesInMs;
	private final boolean[]                  _balisePunchStates;
	
	
	/**
	 * Not final: they stay at zero when no limit applies or no overrun occurs, and each call to
	 * _calculateTimeOverrunPenalites rewrites them, so for a GelEpreuve they hold the values of
	 * the last overrunning segment.
	 */
	private long        _timeOverrunInMs              = 0L;
	private long        _timeOverrunPenaltyTimeInS    = 0L;
	private int         _timeOverrunPenaltyPoints     = 0;
	
	/**
	 * Starts true; setExcluded only clears it, and nothing here sets it back.
	 */
	private boolean     _usedInResult = true;
	
	/**
	 * Builds an empty result with zero totals and an empty balise list, without reading any
	 * PuceResult.
	 */
	@VisibleForTesting
	EpreuvePuceResult(final Epreuve epreuve)
		{
		_epreuve              = epreuve;
		_epreuveBaliseCodes   = null;
		_totalPoints          = 0;
		_totalTimeInMs        = 0L;
		_totalTimeMultiplierInMs= 0L;
		_gelDurationInMs       = 0L;
		_durationInMs          = 0L;
		_baliseResultVector    = new ArrayList<>();
		_balisePunchTimesInMs  = null;
		_balisePunchStates     = null;
		
		_baliseBonusTimeInS   = 0L;
		_baliseMalusTimeInS   = 0L;
		_baliseBonusPoints    = 0;
		_baliseMalusPoints    = 0;
		}
	
	EpreuvePuceResult(final Epreuve epreuve,
	                  final PuceResult puceResult)
		{
		_epreuve              = epreuve;
		_epreuveBaliseCodes   = epreuve.getCodes();
		
		// The strategy depends on the epreuve type; its two arrays are used by index in step with
		// _epreuveBaliseCodes, so it must yield one entry per epreuve balise.
		final IPunchValidatorStrategy strategy =
			PunchValidatorFactory.createPunchValidator(epreuve,
			                                           _epreuveBaliseCodes,
			                                           puceResult.getCodes(),
			                                           puceResult.getTimeInMilliseconds());
		
		_balisePunchStates     = strategy.getBalisePunchStates();
		_balisePunchTimesInMs  = strategy.getBalisePunchTimesInMs();
		
		// These two checks change _balisePunchStates in place and must run before
		// _buildEquipeBaliseResults, so that a balise cleared here scores its mispunch penalty;
		// its entry in _balisePunchTimesInMs is left as it was.
		if (epreuve.isToBeDoneBeforeNextEpreuve())
			{
			_setPmToBalisesPunchedAfterStartOfNextEpreuve(epreuve,
			                                              puceResult,
			                                              _balisePunchStates,
			                                              _epreuveBaliseCodes);
			}
		
		if (epreuve.isToBeDoneAfterPreviousEpreuve())
			{
			_setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(epreuve,
			                                                    puceResult,
			                                                    _balisePunchStates,
			                                                    _epreuveBaliseCodes);
			}
		
		_baliseResultVector = _buildEquipeBaliseResults(epreuve,
		                                                            _balisePunchStates,
		                                                            _balisePunchTimesInMs);
		
		// Either date may be DateTimeUtils.NO_TIME when the puce gives no usable time.
		final Date startDate  = _calculateStartDate(epreuve, puceResult);
		Date finishDate = _calculateFinishDate(epreuve, puceResult);
		
		long durationInMs;
		// A missing start or finish gives zero duration, and the null finish later makes an
		// AVECLIMITEHORAIRE limit skip the overrun check.
		if ((finishDate.compareTo(DateTimeUtils.NO_TIME) == 0) ||
		    (startDate.compareTo(DateTimeUtils.NO_TIME)  == 0))
			{
			durationInMs = 0L;
			finishDate = null;
			}
		else
			{
			durationInMs = _epreuve.computeDurationInMs(startDate,
			                                                            finishDate);
			}
		
		// The array order is bonus points, malus points, bonus time, malus time; the points were
		// summed as long and are narrowed to int here.
		final long[] bonusAndMalus = _calculateBonusAndMalusFromBalises();
		_baliseBonusPoints    = (int)bonusAndMalus[0];
		_baliseMalusPoints    = (int)bonusAndMalus[1];
		_baliseBonusTimeInS   = bonusAndMalus[2];
		_baliseMalusTimeInS   = bonusAndMalus[3];
		
		// For a GelEpreuve the gel segments compute their own overrun penalties, so the general
		// overrun check below is not run.
		if (epreuve instanceof GelEpreuve)
			{
			_gelDurationInMs = _calculateGelDurationAndOverrunPenalites();
			}
		else
			{
			// An untimed epreuve moves the measured duration into the gel duration, unless it is
			// done after the finish, where gel stays zero; duration and finish are then cleared,
			// so an AVECLIMITEHORAIRE limit is skipped and an AVECLIMITETEMPS limit sees a zero
			// duration.
			if (!epreuve.isTimed())
				{
				if (epreuve.isToBeDoneAfterFinish())
					{
					_gelDurationInMs = 0L;
					}
				else
					{
					_gelDurationInMs = durationInMs;
					}
				durationInMs = 0L;
				finishDate = null;
				}
			else
				{
				_gelDurationInMs = 0L;
				}
			
			_calculateTimeOverrunPenalites(
				durationInMs,
				finishDate);
			}
		
		// Example: a GelEpreuve measured at 50 min with 12 min of gel gives 38 min; a timed
		// epreuve keeps its measured duration because its gel is zero.
		_durationInMs           = durationInMs - _gelDurationInMs;
		// Malus points are zero or negative and overrun points are subtracted: 10 bonus, -5 malus
		// and 2 overrun points give 3.
		_totalPoints            = _baliseBonusPoints +
		                          _baliseMalusPoints -
		                          _timeOverrunPenaltyPoints;
		
		// Bonus time is zero or negative, so it shortens the total. Example: 38 min with
		// multiplier 2 is 4,560,000 ms; adding -60 s bonus, 120 s malus and 360 s overrun gives
		// 4,980,000 ms.
		_totalTimeInMs = (_durationInMs * _epreuve.getTimeMultiplier()) +
		                (_baliseBonusTimeInS * 1000L) +
		                (_baliseMalusTimeInS * 1000L) +
		                (_timeOverrunPenaltyTimeInS * 1000L);
		
		// Only the extra time added by the multiplier: 38 min with multiplier 2 gives 38 min, and
		// a multiplier of 1 gives zero.
		_totalTimeMultiplierInMs = _durationInMs * (_epreuve.getTimeMultiplier() - 1);
		}
	
	int getTotalPoints()
		{
		return _totalPoints;
		}
	
	long getTimeOverrunInMs()
		{
		return _timeOverrunInMs;
		}
	
	long getTimeOverrunPenaltyTimeInS()
		{
		return _timeOverrunPenaltyTimeInS;
		}
	
	int getBaliseBonusPoints()
		{
		return _baliseBonusPoints;
		}
	
	int getBaliseMalusPoints()
		{
		return _baliseMalusPoints;
		}
	
	int getTimeOverrunPenaltyPoints()
		{
		return _timeOverrunPenaltyPoints;
		}
	
	long getTotalTimeInMs()
		{
		return _totalTimeInMs;
		}
	
	long getDurationInMs()
		{
		return _durationInMs;
		}
	
	long getGelDurationInMs()
		{
		return _gelDurationInMs;
		}
	
	long getBaliseMalusTimeInS()
		{
		return _baliseMalusTimeInS;
		}
	
	long getBaliseBonusTimeInS()
		{
		return _baliseBonusTimeInS;
		}
	
	List<BaliseResult> getBaliseResultVector()
		{
		return _baliseResultVector;
		}
	
	boolean isExcluded()
		{
		return !_usedInResult;
		}
	
	void setExcluded()
		{
		_usedInResult = false;
		}
	
	Epreuve getEpreuve()
		{
		return _epreuve;
		}
	
	int[] getEpreuveBaliseCodes()
		{
		return _epreuveBaliseCodes;
		}
	
	boolean[] getBalisePunchStates()
		{
		return _balisePunchStates;
		}
	
	long[] getBalisePunchTimesInMs()
		{
		return _balisePunchTimesInMs;
		}
	
	long getTotalTimeMultiplierInMs()
		{
		return _totalTimeMultiplierInMs;
		}
	
	/**
	 * Computes the overrun and its penalties; a non-positive overrun is reset to 0
	 * and leaves the penalties unchanged.
	 */
	@VisibleForTesting
	void _calculateTimeOverrunPenalites(final long actualTimeInMs, final long timeLimitInMs)
		{
		_timeOverrunInMs = actualTimeInMs - timeLimitInMs;
		if (_timeOverrunInMs > 0L)
			{
			// Example: 7 min 30 s over (450,000 ms) with a 5 mn interval gives ceil(1.5) = 2
			// intervals; with a 3 mn penalty time that is 360 s, plus twice the per-interval
			// penalty points.
			final float timeOverrunInMn =
				_timeOverrunInMs / 60000.0F;
			final int numberOfOverrunIntervals =
				(int) Math.ceil(timeOverrunInMn / _epreuve.getPenaltyIntervalInMn());
			_timeOverrunPenaltyTimeInS =
				numberOfOverrunIntervals * _epreuve.getPenaltyTimeInMn() * 60L;
			_timeOverrunPenaltyPoints = numberOfOverrunIntervals * _epreuve.getPenaltyPoints();
			}
		else
			{
			_timeOverrunInMs = 0;
			}
		}
	
	@VisibleForTesting
	List<BaliseResult> _buildEquipeBaliseResults(final Epreuve epreuve,
	                                                             final boolean[] balisePunchStates,
	                                                             final long[] balisePunchTimesInMs)
		{
		// Position i of the balise vector is paired with position i of both arrays, so they must
		// be at least as long as the vector.
		final Vector<Balise> baliseVector = epreuve.getBaliseVector().getBaliseVector();
		
		final List<BaliseResult> baliseResultVector = new ArrayList<>();
		for (int i = 0; i < baliseVector.size(); i++)
			{
			final Balise balise = baliseVector.get(i);
			
			final BaliseResult baliseResult = new BaliseResult();
			baliseResult.setBaliseCode(balise.getNumber());
			
			// A punched balise stores its bonus values and punch time; a missed one stores its
			// mispunch penalties and no punch time. Both go into the same penalty fields, and
			// _calculateBonusAndMalusFromBalises later splits them by sign only.
			if (balisePunchStates[i]) // balise pointée
				{
				baliseResult.setPenaltyPoints(balise.getPunchPointsBonus());
				baliseResult.setPenaltyTimeInS(balise.getPunchTimeBonusInS());
				baliseResult.setPunchTimeInMs(balisePunchTimesInMs[i]);
				}
			else
				{
				baliseResult.setPenaltyPoints(balise.getMispunchPointsPenalty());
				baliseResult.setPenaltyTimeInS(balise.getMispunchTimePenaltyInS());
				}
			
			baliseResultVector.add(baliseResult);
			}
		
		return baliseResultVector;
		}
	
	@VisibleForTesting
	static int _findFirstCodeWithTime(final PuceResult puceResult,
	                                             final int[] epreuveBaliseCodes)
		{
		final Puce puce = puceResult.getPuce();
		
		// A negative partiel index is treated as absent. The loop keeps the position with the
		// smallest non-negative index: indices [-1, 4, 2] end at position 2. With no code found it
		// ends at the last position. epreuveBaliseCodes must not be empty.
		int marker = 0;
		int markerIndex = puce.getPartielIndex(epreuveBaliseCodes[0]);
		
		for (int i = 1; i < epreuveBaliseCodes.length; i++)
			{
			final int partielIndex = puce.getPartielIndex(epreuveBaliseCodes[i]);
			if (markerIndex < 0 || (partielIndex >= 0 && partielIndex < markerIndex))
				{
				marker = i;
				markerIndex = puce.getPartielIndex(epreuveBaliseCodes[marker]);
				}
			}
		
		return marker;
		}
	
	@VisibleForTesting
	static int _findLastCodeWithTime(final PuceResult puceResult,
	                                            final int[] epreuveBaliseCodes)
		{
		final Puce puce = puceResult.getPuce();
		
		// Mirror of _findFirstCodeWithTime, scanning from the end and keeping the largest index,
		// with -1 as absent: indices [-1, 4, 2] end at position 1, and with no code found it ends
		// at position 0.
		int marker = epreuveBaliseCodes.length - 1;
		int markerIndex = puce.getPartielIndex(epreuveBaliseCodes[marker]);
		
		for (int i = epreuveBaliseCodes.length - 2; i >= 0 ; i--)
			{
			final int partielIndex = puce.getPartielIndex(epreuveBaliseCodes[i]);
			if (markerIndex == -1 ||
			    (partielIndex != -1 && partielIndex > markerIndex))
				{
				marker = i;
				markerIndex = puce.getPartielIndex(epreuveBaliseCodes[marker]);
				}
			}
		
		return marker;
		}

	private void _setPmToBalisesPunchedAfterStartOfNextEpreuve(final Epreuve     epreuve,
	                                                               final PuceResult puceResult,
	                                                               final boolean[] balisePunchStates,
	                                                               final int[] epreuveBaliseCodes)
		{
		final ParcoursVariante variante      = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
		final EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
		// The last epreuve has no next epreuve to bound it, and a null balise vector also leaves
		// all states unchanged.
		if (etapeEpreuveMap.isLastEpreuve(puceResult.getEtape(), epreuve)) return;

		final BaliseVector nextEpreuveBalises = variante
			.getEtapeEpreuveMap()
			.getBalisesOfNextEpreuve(puceResult.getEtape(), epreuve);
		
		if (nextEpreuveBalises == null) return;

		final Vector<Balise> nextEpreuveBaliseVector = nextEpreuveBalises.getBaliseVector();
		// A punched balise is cleared as soon as one next-epreuve balise found on the puce sits at
		// a smaller puce index. Example: this balise at index 9 and a next-epreuve balise at 6
		// clears it; next balises at index -1 are ignored.
		for (int i = 0; i < balisePunchStates.length; i++)
			{
			if (balisePunchStates[i]) // balise pointée
				{
				final int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);
				
				for (final Balise nextEpreuveBalise : nextEpreuveBaliseVector)
					{
					final int indexOfNextBalise = puceResult.getPuceIndex(nextEpreuveBalise.getNumber());

					if (indexOfNextBalise > -1)
						{
						if (baliseIndex > indexOfNextBalise)
							{
							// Hors délai, la balise pointée est postérieure à une des balises pointées à considérer.
							// => cette balise ne compte plus dans l'épreuve (balise oubliée)
							balisePunchStates[i] = false;
							break;
							}
						}
					}
				}
			}
		}
	
	private void _setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(final Epreuve     epreuve,
	                                                                            final PuceResult puceResult,
	                                                                            final boolean[] balisePunchStates,
	                                                                            final int[] epreuveBaliseCodes)
		{
		final ParcoursVariante variante      = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
		final EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
		// Same check mirrored: the first epreuve of the etape has no previous one, and a punched
		// balise is cleared when it sits at a smaller puce index than any previous-epreuve balise
		// found on the puce, e.g. this balise at 3 with a previous one at 5.
		if (etapeEpreuveMap.isFirstEpreuveOfEtape(puceResult.getEtape(), epreuve)) return;

		final BaliseVector previousEpreuveBalises = variante
			.getEtapeEpreuveMap()
			.getBalisesOfPreviousEpreuve(puceResult.getEtape(), epreuve);
		if (previousEpreuveBalises == null) return;

		final Vector<Balise> previousEpreuveBaliseVector = previousEpreuveBalises.getBaliseVector();
		for (int i = 0; i < balisePunchStates.length; i++)
			{
			if (balisePunchStates[i]) // balise pointée
				{
				final int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);

				for (final Balise previousEpreuveBalise: previousEpreuveBaliseVector)
					{
					final int indexOfPreviousBalise = puceResult.getPuceIndex(previousEpreuveBalise.getNumber());
					
					if (indexOfPreviousBalise > -1)
						{
						if (baliseIndex < indexOfPreviousBalise)
							{
							// Hors délai, la balise pointée est antérieure à une des balises pointées à considérer.
							// => cette balise ne compte plus dans l'épreuve (balise oubliée)
							balisePunchStates[i] = false;
							break;
							}
						}
					}
				}
			}
		}
	
	private Date _calculateStartDate(final Epreuve     epreuve,
	                                                final PuceResult puceResult) 
		{
		
		final ParcoursVariante variante          = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
		final EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
		final Etape           etape               = puceResult.getEtape();
		final Puce         puce                = puceResult.getPuce();
		
		// A first epreuve with GROUPE start takes the etape start hour and with BOITIER the puce
		// start time; other start types fall through to the rules below, which all epreuves share.
		if (etapeEpreuveMap.isFirstEpreuveOfEtape(etape, epreuve))
			{
			// départ cohérent avec le départ de l'étape
			switch (etape.getStartType())
				{
				case GROUPE:	return etape.getStartHour();
				
				case BOITIER:	return puce.getStartTime();
					
				default:
					break;
				}
			}
			
		if (epreuve.isStartTheLastBaliseOfPreviousEpreuve())
			{
			// départ correspondant à la dernière balise de la dernière épreuve antérieure
			return puce.getLastValidatedBaliseDateOfPreviousEpreuves(_epreuveBaliseCodes);
			}

		// départ en référence aux balises de l'épreuve
		Date startTime= DateTimeUtils.NO_TIME;
		
		// With no balise codes the start stays NO_TIME and no fallback runs.
		if (_epreuveBaliseCodes.length > 0)
			{
			if (epreuve.isAscenseur())
				{
				final int baliseIndex =
					_findFirstCodeWithTime(puceResult, _epreuveBaliseCodes);
				
				// The start is taken only when the earliest-read code is at one end of the list;
				// anything else leaves NO_TIME for the fallback. With no code read,
				// _findFirstCodeWithTime returns the last position, so this also counts as
				// descending.
				final boolean isAscendingOrder  = (baliseIndex == 0);
				final boolean isDescendingOrder = (baliseIndex == _epreuveBaliseCodes.length - 1);
				
				if (isAscendingOrder || isDescendingOrder)
					{
					startTime  = puce.getTimeOfCodeNaturalOrder(_epreuveBaliseCodes[baliseIndex]);
					}
				}
			else if (epreuve.isEnLigne())
				{
				startTime  = puce.getTimeOfCodeNaturalOrder(_epreuveBaliseCodes[0]);
				}
			else
				{
				startTime = puce.getTimeFirstValidatedBalise(_epreuveBaliseCodes);
				}
			
			if (startTime == DateTimeUtils.NO_TIME)
				{
				// juste au cas où (par ex, si tout a été oublié)
				startTime = puce.getLastValidatedBaliseDateOfPreviousEpreuves(_epreuveBaliseCodes);
				}
			}
		
		return startTime;
		}
	
	private Date _calculateFinishDate(final Epreuve epreuve, final PuceResult puceResult)
		{
		final ParcoursVariante  variante      = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
		final EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
		final Puce                 puce               = puceResult.getPuce();
		final Etape                etape              = puceResult.getEtape();

		// The last epreuve ends on the puce finish time, ahead of every other rule.
		if (etapeEpreuveMap.isLastEpreuve(etape, epreuve))
			{
			return puce.getFinishTime();
			}
		
		if (epreuve.isFinishTheFirstBaliseOfNextEpreuve())
			{
			// arrivée correspondant à la première balise de la première épreuve postérieure
			return puce.getFirstValidatedBaliseDateOfNextEpreuves(_epreuveBaliseCodes);
			}

		// arrivée en référence aux balises de l'épreuve
		Date finishTime= DateTimeUtils.NO_TIME;
		
		if (_epreuveBaliseCodes.length > 0)
			{
			if ( _epreuve.isAscenseur() )
				{
				final int baliseIndex =
					_findLastCodeWithTime(puceResult, _epreuveBaliseCodes);
				
				// As for the start, only a last-read code at one end of the list gives a finish;
				// with no code read, _findLastCodeWithTime returns position 0.
				final boolean isAscendingOrder  = (baliseIndex == 0);
				final boolean isDescendingOrder = (baliseIndex == _epreuveBaliseCodes.length - 1);
				if (isAscendingOrder || isDescendingOrder)
					{
					finishTime = puce.getTimeOfCodeReverseOrder(_epreuveBaliseCodes[baliseIndex]);
					}
				}
			else if (epreuve.isEnLigne())
				{
				finishTime  = puce.getTimeOfCodeReverseOrder(_epreuveBaliseCodes[_epreuveBaliseCodes.length-1]);
				}
			else
				{
				// épreuve classique
				finishTime = puce.getTimeLastValidatedBalise(_epreuveBaliseCodes);
				}
			
			// This fallback returns at once, so the after-finish recomputation below is not
			// applied to it.
			if (finishTime == DateTimeUtils.NO_TIME)
				{
				// juste au cas où, si vraiment tout a été oublié
				return puce.getFirstValidatedBaliseDateOfNextEpreuves(_epreuveBaliseCodes);
				}
			}
		// For an epreuve done after the finish, the finish computed above is replaced by
		// _calculateOffTimedFinishTime, which returns it unchanged when there are no balise codes.
		if ( epreuve.isToBeDoneAfterFinish() )
			{
			finishTime = _calculateOffTimedFinishTime(epreuve,
			                                              puceResult,
			                                              variante,
			                                              finishTime);
			}
		return finishTime;
		}
	
	private long[] _calculateBonusAndMalusFromBalises()
		{
		long baliseBonusPoints  = 0L;
		long baliseMalusPoints  = 0L;
		long baliseBonusTimeInS = 0L;
		long baliseMalusTimeInS = 0L;
				
		for (final BaliseResult baliseResult : _baliseResultVector)
			{
			final int points = baliseResult.getPenaltyPoints();
			// Points above zero count as bonus and the rest, zero included, as malus; times at or
			// below zero count as bonus and positive times as malus. Example: entries (10 pts, -60
			// s) and (-5 pts, 120 s) give 10, -5, -60 and 120.
			if(points > 0)
				{
				baliseBonusPoints += points;
				} 
			else
				{
				baliseMalusPoints += points;
				}
			final long penaltyTimeInS = baliseResult.getPenaltyTimeInS();
			if (penaltyTimeInS <= 0L)
				{
				baliseBonusTimeInS += penaltyTimeInS;
				} 
			else
				{
				baliseMalusTimeInS += penaltyTimeInS;
				}
			}
		
		return new long[] {baliseBonusPoints, baliseMalusPoints, baliseBonusTimeInS, baliseMalusTimeInS};
		}

	private void _calculateTimeOverrunPenalites(final long totalDurationInMs, final Date finishTime)
		{
		// AVECLIMITEHORAIRE compares the finish clock time with the time limit and is skipped when
		// the finish is null; AVECLIMITETEMPS compares the duration with the duration limit's
		// millisecond value; any other limit type adds no penalty.
		switch (_epreuve.getLimitType())
			{
			case  AVECLIMITEHORAIRE:
				if (finishTime != null)
					{
					_calculateTimeOverrunPenalites(finishTime.getTime(), _epreuve.getTimeLimit().getTime());
					}
				break;

			case AVECLIMITETEMPS:
				_calculateTimeOverrunPenalites(totalDurationInMs, _epreuve.getDurationLimit().getTime());
				break;

			default:
				break;
			}
		}
	
	private Date _calculateOffTimedFinishTime(final Epreuve         epreuve,
	                                            final PuceResult       puceResult,
	                                            final ParcoursVariante varianteOfEpreuve,
	                                            Date finishTime )
		{
		Date offTimedFinishTime = finishTime;
		
		if ( epreuve.isFinishTheFirstBaliseOfNextEpreuve() )
			{
			final int firstCode = varianteOfEpreuve.getEtapeEpreuveMap()
				.getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
			final Puce puce = puceResult.getPuce();
			offTimedFinishTime  = puce.getTimeOfCodeNaturalOrder(firstCode);
			}
		else if (_epreuveBaliseCodes.length > 0)
			{
			// Unlike _calculateFinishDate, en ligne and classic epreuves both take the last code
			// in reverse order here; an ascenseur keeps a finish only when its last-read code is
			// at one end of the list.
			if ( _epreuve.isAscenseur() )
				{
				final int marker = _findLastCodeWithTime(puceResult, _epreuveBaliseCodes);
				
				if ((marker == 0) || (marker == (_epreuveBaliseCodes.length-1)))
					{
					offTimedFinishTime = puceResult.getPuce().getTimeOfCodeReverseOrder(_epreuveBaliseCodes[marker]);
					}
				else
					{
					offTimedFinishTime = DateTimeUtils.NO_TIME;
					}
				}
			else
				{
				offTimedFinishTime = puceResult.getPuce().getTimeOfCodeReverseOrder(_epreuveBaliseCodes[_epreuveBaliseCodes.length - 1]);
				}
			
			if (offTimedFinishTime.compareTo(DateTimeUtils.NO_TIME) == 0) // juste au cas où, si vraiment tout a été oublié
				{
				final int firstCode = varianteOfEpreuve.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
				offTimedFinishTime = puceResult.getPuce().getTimeOfCodeNaturalOrder(firstCode);
				}
			}
		
		return offTimedFinishTime;
		}
	
	@VisibleForTesting
	long _calculateGelDurationAndOverrunPenalites()
		{
		long durationFallsInMilliseconds = 0L;

		boolean      inFall    = false;
		// Variable temporaire memorisant le depart d'une chute
		long fallStartTimeInMs = 0L;
		
		final Vector<Balise> baliseVector = _epreuve.getBaliseVector().getBaliseVector();

		// Balises pair in list order: a punched balise opens a segment, the next punched one
		// closes it and adds the absolute time gap, and a missed balise while open drops the
		// segment. After a close, the next punched balise opens a new segment, so balises pair 1-2
		// and 3-4, not 2-3. Example: states [T, T, F, T, T] at 0, 300,000, -, 600,000 and 900,000
		// ms give 600,000 ms; a segment still open at the end adds nothing.
		for (int i = 0; i < baliseVector.size(); i++)
			{
			// si on n'est pas déjà en chute et que cette balise indique un début de chute
			if (_balisePunchStates[i] && !inFall)
				{
				inFall    = true;
				fallStartTimeInMs = _balisePunchTimesInMs[i];
				}
			else if (_balisePunchStates[i] && inFall)
				{
				inFall = false;
				final long durationInMs = Math.abs(_balisePunchTimesInMs[i] - fallStartTimeInMs);
				
				// Under AVECLIMITETEMPS each segment longer than the limit sets the overrun
				// fields, and each such call overwrites the previous one.
				if (_epreuve.getLimitType() == LimitType.AVECLIMITETEMPS
				    && durationInMs >_epreuve.getDurationLimit().getTime())
					{
					_calculateTimeOverrunPenalites(durationInMs,_epreuve.getDurationLimit().getTime());
					}
				
				durationFallsInMilliseconds += durationInMs;
				}
			else if (inFall)
				{
				inFall = false;
				}
			}

		return durationFallsInMilliseconds;
		}
	}
