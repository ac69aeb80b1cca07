/*
 * Immutable record of one balise's code, validation flag and punch time, the time being turned
 * into text once in the constructor.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.utils.DateTimeUtils;

public final class BaliseValidationState
{
    private final int _code;
    private final boolean _validated;
    private final String _punchTimeAsString;

    public BaliseValidationState(int code, boolean validationState, long punchTimeInMs)
    {
        _code = code;
        _validated = validationState;
        // Any time of 0 or less, including the -1 passed by the two-argument constructor, is shown
        // as "PM" instead of a formatted time.
        if (punchTimeInMs <= 0)
        {
            _punchTimeAsString = "PM";
        }
        else
        {
            _punchTimeAsString = DateTimeUtils.millisecondsToString(punchTimeInMs);
        }
    }

    public BaliseValidationState(int code, boolean validationState)
    {
        this(code, validationState, -1);
    }

    public int getCode()
    {
        return _code;
    }

    public String getPunchTimeAsString()
    {
        return _punchTimeAsString;
    }

    boolean isValidated()
    {
        return _validated;
    }
}
