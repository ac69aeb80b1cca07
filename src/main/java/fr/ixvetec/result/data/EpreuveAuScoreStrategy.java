/*
 * Validates an epreuve whose expected balises may be punched in any order: each expected code is
 * matched to the earliest still-unused punch with that code. Results are computed once in the
 * constructor and kept as arrays parallel to the expected codes. A matched balise is true with its
 * punch time, an unmatched one false with -1.
 */
package fr.ixvetec.result.data;

import java.util.List;

final class EpreuveAuScoreStrategy implements IPunchValidatorStrategy
{
    private final List<Integer> _punchedBaliseCodes;
    private final List<Long> _balisePunchTimesInMs;
    private final int[] _expectedBaliseCodes;
    private boolean[] _punchState;
    private long[] _punchTimesInMs;

    EpreuveAuScoreStrategy(int[] epreuveBaliseCodes, List<Integer> punchedBaliseCodes, List<Long> balisePunchTimesInMs)
    {
        _expectedBaliseCodes = epreuveBaliseCodes;
        _punchedBaliseCodes = punchedBaliseCodes;
        _balisePunchTimesInMs = balisePunchTimesInMs;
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
        // Flags are shared across all expected codes; e.g. expected [31, 32, 31] with punches [32,
        // 31] uses punch 1 for the first 31 and punch 0 for 32, leaving the second 31 unmatched:
        // states [true, true, false].
        boolean[] alreadyUsed = new boolean[_punchedBaliseCodes.size()];
        _punchState = new boolean[_expectedBaliseCodes.length];
        _punchTimesInMs = new long[_expectedBaliseCodes.length];

        for (int i = 0; i < _expectedBaliseCodes.length; i++)
        {
            final int index = _getIndexOfUnusedCode(_expectedBaliseCodes[i], alreadyUsed);
            if (index >= 0)
            {
                _punchState[i] = true;
                // The time list is indexed like the punched codes, so both lists must line up by
                // position.
                _punchTimesInMs[i] = _balisePunchTimesInMs.get(index);
            }
            else
            {
                _punchState[i] = false;
                _punchTimesInMs[i] = -1;
            }
        }
    }

    // Each punch may only match one expected balise
    private int _getIndexOfUnusedCode(int code, boolean[] alreadyUsed)
    {
        for (int i = 0; i < _punchedBaliseCodes.size(); i++)
        {
            if (code == _punchedBaliseCodes.get(i) && !alreadyUsed[i])
            {
                alreadyUsed[i] = true;
                return i;
            }
        }
        return -1;
    }
}
