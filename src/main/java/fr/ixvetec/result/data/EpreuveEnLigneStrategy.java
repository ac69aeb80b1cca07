/*
 * Works out which controls of a course were punched, and when, by aligning the control codes in
 * order with the recorded punches. The constructor first drops punches whose code matches no
 * control, removing them from the caller's lists. It then fills a Levenshtein edit-distance matrix
 * and walks it to set one state and one time per control. Both result arrays are complete once the
 * constructor returns.
 */
package fr.ixvetec.result.data;

import java.util.List;

final class EpreuveEnLigneStrategy implements IPunchValidatorStrategy {

    private final int[] _epreuveBaliseCodes;
    private final List<Integer> _punchedBaliseCodes;
    private final List<Long> _balisePunchTimesInMs;

    /**
     * One entry per course control: a missed control gets false and time -1, while controls the
     * walk never reaches keep false and 0.
     */
    private boolean[] _punchState;
    private long[] _punchTimesInMs;

    EpreuveEnLigneStrategy(int[] epreuveBaliseCodes,
                           List<Integer> punchedBaliseCodes,
                           List<Long> balisePunchTimesInMs) {
        _epreuveBaliseCodes = epreuveBaliseCodes;
        _punchedBaliseCodes = punchedBaliseCodes;
        _balisePunchTimesInMs = balisePunchTimesInMs;

        // Filtering must run before the matrix is built, because the matrix is sized from the
        // filtered punch list.
        _removeWrongCodesFromValidatedCodes();

        _computePunchStatusAndPunchTimes();
    }

    @Override
    public boolean[] getBalisePunchStates() {
        return _punchState;
    }

    @Override
    public long[] getBalisePunchTimesInMs() {
        return _punchTimesInMs;
    }

    private void _removeWrongCodesFromValidatedCodes() {
        // Walks backwards so that removing index i does not shift entries not yet visited;
        // remove(int) removes by index, which keeps codes and times aligned.
        for (int i = _punchedBaliseCodes.size() - 1; i >= 0; --i) {
            if (!_isExpectedCodeValidated(_punchedBaliseCodes.get(i))) {
                _punchedBaliseCodes.remove(i);
                _balisePunchTimesInMs.remove(i);
            }
        }
    }

    private void _computePunchStatusAndPunchTimes() {
        // Compute levenshtein matrix
        int[][] dMatrix = _initDMatrix();
        int levenshteinDistance = _levenshteinDistance(dMatrix);

        _punchState = new boolean[_epreuveBaliseCodes.length];
        _punchTimesInMs = new long[_epreuveBaliseCodes.length];

        // Example: controls [31,32,33] and punches [31,33] give distance 1; 31 matches, 32 has no
        // later punch so it is marked missed, then 33 matches, giving [true,false,true].
        for (int i = 0, j = 0; i < _epreuveBaliseCodes.length && j < _punchedBaliseCodes.size(); ) {
            // A diagonal step where the cost does not rise is taken as control i being punched by
            // punch j.
            if (dMatrix[i+1][j+1] == dMatrix[i][j]) {
                _punchState[i] = true;
                _punchTimesInMs[i] = _balisePunchTimesInMs.get(j);
                ++i;
                ++j;
            } else {
                if (!_existCodeAfter(_epreuveBaliseCodes[i], j+1)) {
                    _punchState[i] = false;
                    _punchTimesInMs[i] = -1;
                    i++;
                } else if (_existCodeAfter(_epreuveBaliseCodes[i], j+1)) {
                    // When the cell above exceeds the total distance, control i is marked missed
                    // and j steps back; otherwise punch j is skipped as an extra.
                    if (dMatrix[i][j+1] > levenshteinDistance) {
                        _punchState[i] = false;
                        _punchTimesInMs[i] = -1;
                        ++i;
                        --j;
                    } else {
                        ++j;
                    }
                }
            }
        }
    }

    private int[][] _initDMatrix() {
        int[][] dMatrix = new int[_epreuveBaliseCodes.length+1][_punchedBaliseCodes.size()+1];
        // The border cells hold the cost of inserting or deleting every element up to that index.
        for (int i = 0; i < dMatrix.length; ++i)
            dMatrix[i][0] = i;
        for (int j = 0; j < dMatrix[0].length; ++j)
            dMatrix[0][j] = j;
        return dMatrix;
    }

    private int _levenshteinDistance(int[][] dMatrix) {
        for (int i = 0; i < _epreuveBaliseCodes.length; ++i) {
            for (int j = 0; j < _punchedBaliseCodes.size(); ++j) {
                int cost = (_epreuveBaliseCodes[i] == _punchedBaliseCodes.get(j)) ? 0 : 1 ;
                dMatrix[i+1][j+1] = _minimum(1 + dMatrix[i+1][j],
                        1 + dMatrix[i][j+1],
                        cost + dMatrix[i][j]);
            }
        }
        return dMatrix[_epreuveBaliseCodes.length][_punchedBaliseCodes.size()];
    }

    private int _minimum(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

    private boolean _isExpectedCodeValidated(int validatedCode) {
        for (int codeToValidate : _epreuveBaliseCodes) {
            if (validatedCode == codeToValidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts at the given index, so callers passing j+1 exclude the current punch.
     */
    private boolean _existCodeAfter(int code, int index) {
        for (int j = index; j < _punchedBaliseCodes.size(); ++j) {
            if (_punchedBaliseCodes.get(j) == code) {
                return true;
            }
        }
        return false;
    }
}
