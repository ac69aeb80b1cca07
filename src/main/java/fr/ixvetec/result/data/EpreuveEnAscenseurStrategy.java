/*
 * Validates an epreuve as one unbroken run of consecutive punches matching the expected codes, all
 * or nothing. Either every balise is validated with a time, or every one is marked false with -1.
 * The constructor computes both result arrays once. When _backAndForth is true only the forward
 * order is searched; when false, a run in reverse order, starting at the last expected code, is
 * accepted too.
 */
package fr.ixvetec.result.data;

import java.util.Arrays;
import java.util.List;

public final class EpreuveEnAscenseurStrategy implements IPunchValidatorStrategy
{
    private final List<Integer> _punchedBaliseCodes;
    private final List<Long> _balisePunchTimesInMs;
    private final int[] _epreuveBaliseCodes;
    private final boolean _backAndForth;
    private boolean[] _punchState;
    private long[] _punchTimesInMs;

    public EpreuveEnAscenseurStrategy(int[] epreuveBaliseCodes, List<Integer> punchedBaliseCodes,
                                      List<Long> balisePunchTimesInMs, boolean backAndForth)
    {
        _epreuveBaliseCodes = epreuveBaliseCodes;
        _punchedBaliseCodes = punchedBaliseCodes;
        _balisePunchTimesInMs = balisePunchTimesInMs;
        _backAndForth = backAndForth;
        _computePunchStatusAndPunchTimes();
    }

    @Override
    public boolean[] getBalisePunchStates()
    {
        return _punchState;
    }
    @Override
    public long[] getBalisePunchTimesInMs()
    {
        return _punchTimesInMs;
    }

    private void _computePunchStatusAndPunchTimes()
    {
        _punchState = new boolean[_epreuveBaliseCodes.length];
        _punchTimesInMs = new long[_epreuveBaliseCodes.length];

        // An empty epreuve yields empty arrays. This also keeps _findSequenceStart from reading
        // _epreuveBaliseCodes[0].
        if (_epreuveBaliseCodes.length == 0)
        {
            return;
        }

        // -1 means no run of consecutive punches matched the whole sequence.
        final int indexOfResult = _findSequenceStart();
        if (indexOfResult > -1)
        {
            if (_backAndForth)
            {
                _fillPVFrom(indexOfResult);
            }
            else
            {
                _fillAllBalisesWithPV();
            }
        }
        else
        {
            _fillAllBalisesWithPM();
        }
    }

    /**
     * Reads times from the consecutive punches starting at indexOfResult; the forward-only search
     * has already confirmed a punch there for every expected balise.
     */
    private void _fillPVFrom(int indexOfResult)
    {
        Arrays.fill(_punchState, true);

        for (int i = 0; i < _epreuveBaliseCodes.length; i++)
        {
            _punchTimesInMs[i] = _balisePunchTimesInMs.get(indexOfResult + i);
        }
    }

    private void _fillAllBalisesWithPM()
    {
        Arrays.fill(_punchState, false);
        Arrays.fill(_punchTimesInMs, -1);
    }

    /**
     * Each balise takes the time of the first punch with its code anywhere in the list, found with
     * indexOf, not a position inside the matched run.
     */
    private void _fillAllBalisesWithPV()
    {
        Arrays.fill(_punchState, true);

        for (int i = 0; i < _epreuveBaliseCodes.length; i++)
        {
            final int index = _punchedBaliseCodes.indexOf(_epreuveBaliseCodes[i]);
            _punchTimesInMs[i] = _balisePunchTimesInMs.get(index);
        }
    }

    // Returns the index in the punches where the full sequence starts, or -1
    private int _findSequenceStart()
    {
        // For each punch equal to the first expected code, counts how far the following punches
        // follow the expected order, and the first full count wins; e.g. expected [31, 32, 33]
        // with punches [31, 34, 31, 32, 33] fails at index 0 with a count of 1 and succeeds at
        // index 2.
        if (_backAndForth)
        {
            for (int i = 0; i < _punchedBaliseCodes.size(); i++)
            {
                if (_punchedBaliseCodes.get(i) == _epreuveBaliseCodes[0])
                {
                    if (_countMatchesInOrder(i) == _epreuveBaliseCodes.length)
                    {
                        return i;
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < _punchedBaliseCodes.size(); i++)
            {
                if (_punchedBaliseCodes.get(i) == _epreuveBaliseCodes[0])
                {
                    if (_countMatchesInOrder(i) == _epreuveBaliseCodes.length)
                    {
                        return i;
                    }
                }

                // Tried after the forward check at the same index; e.g. expected [31, 32, 33] with
                // punches [33, 32, 31] matches in reverse from index 0.
                if (_punchedBaliseCodes.get(i) == _epreuveBaliseCodes[_epreuveBaliseCodes.length - 1])
                {
                    if (_countMatchesInReverse(i) == _epreuveBaliseCodes.length)
                    {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Starts at 1 because the punch at indexToStart already equals the last expected code. It
     * walks forward through the punches while stepping back through the expected codes, and stops
     * at the first mismatch, the end of the punches, or after the first expected code.
     */
    private int _countMatchesInReverse(int indexToStart)
    {
        int nbOk = 1;
        int j = 1;

        while ((indexToStart + j) < _punchedBaliseCodes.size() && ((_epreuveBaliseCodes.length - 1 - j) > -1))
        {
            if (_punchedBaliseCodes.get(indexToStart + j) == _epreuveBaliseCodes[_epreuveBaliseCodes.length - 1 - j])
            {
                nbOk++;
            }
            else
            {
                break;
            }
            j++;
        }

        return nbOk;
    }

    /**
     * Starts at 1 because the punch at indexToStart already equals the first expected code. It
     * stops at the first mismatch, the end of the punches, or once all expected codes are checked,
     * so the count never exceeds the epreuve length; a one-code epreuve returns 1 at once.
     */
    private int _countMatchesInOrder(int indexToStart)
    {
        int nbOk = 1;
        int j = 1;
        while ((indexToStart + j) < _punchedBaliseCodes.size() && j < _epreuveBaliseCodes.length)
        {
            if (_punchedBaliseCodes.get(indexToStart + j) == _epreuveBaliseCodes[j])
            {
                nbOk++;
            }
            else
            {
                break;
            }
            j++;
        }
        
        return nbOk;
    }
}
