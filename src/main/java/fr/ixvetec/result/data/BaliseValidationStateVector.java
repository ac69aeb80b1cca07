/*
 * Collects validation states for the balises of a result and renders them as one HTML snippet. The
 * snippet holds a mispunch count, a marker when the final state is not validated, each code
 * coloured by its state, then any extra codes with their times. States are only ever appended, and
 * setExtraCodes replaces the extra-code map as a whole.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

public final class BaliseValidationStateVector
{
    private final List<BaliseValidationState> _stateVector = new ArrayList<>();
    private Map<Integer, List<Date>> _extraCodes = new HashMap<>();

    public List<BaliseValidationState> getStateVector()
    {
        return _stateVector;
    }

    /**
     * Keeps the given map itself, so later changes to it show up in toHtml.
     */
    public void setExtraCodes(final Map<Integer, List<Date>> extraCodes)
    {
        _extraCodes = extraCodes;
    }

    /**
     * The three arrays are read in parallel by position, so validationState and punchTimesInMs
     * must be at least as long as codes, else an ArrayIndexOutOfBoundsException is thrown.
     */
    public void add(int[] codes, boolean[] validationState, long[] punchTimesInMs)
    {
        for (int i = 0; i < codes.length; i++)
        {
            _stateVector.add(new BaliseValidationState(codes[i], validationState[i], punchTimesInMs[i]));
        }
    }

    public String toHtml()
    {
        StringBuilder html = new StringBuilder("<html><body>");

        int pmCount = _getNumberOfMispunchCodes(_stateVector);
        if (pmCount > 0)
        {
            html.append("<font color=red> ").append(pmCount).append(" PM : </font>");
        }

        // getLast throws NoSuchElementException on an empty list, so at least one state must be
        // added before toHtml.
        if (!_stateVector.getLast().isValidated())
        {
            html.append("<font color=red>  AAA </font>");
        }

        for (BaliseValidationState codeValidationState : _stateVector)
        {
            String code;
            // Start and finish codes are shown as D and A, every other code as its number.
            if (codeValidationState.getCode() == EtapePuceResult.START_CODE)
            {
                code = "D";
            }
            else if (codeValidationState.getCode() == EtapePuceResult.FINISH_CODE)
            {
                code = "A";
            }
            else
            {
                code = codeValidationState.getCode() + "";
            }

            // Green for validated codes, red for the others, so the red codes are the ones counted
            // in the PM prefix.
            if (codeValidationState.isValidated())
            {
                html.append("<font color=green> ").append(code).append(" </font>");
            }
            else
            {
                html.append("<font color=red> ").append(code).append(" </font>");
            }
        }

        html.append("<br>");

        html.append(_generateExtraCodesHtml(_extraCodes));

        html.append("</body></html>");

        return html.toString();
    }

    @VisibleForTesting
    int _getNumberOfMispunchCodes(List<BaliseValidationState> stateVector)
    {
        int counter = 0;
        for(BaliseValidationState baliseValidationState : stateVector)
        {
            if (!baliseValidationState.isValidated())
            {
                counter ++;
            }
        }
        return counter;
    }

    @VisibleForTesting
    static String _generateExtraCodesHtml(final Map<Integer, List<Date>> extraCodes)
    {

        StringBuilder html = new StringBuilder();

        // With no extra codes the result is empty. E.g. {31: [t1, t2]} renders " Codes en plus :
        // 31 - t1 / 31 - t2 " inside the blue font tag.
        if (!extraCodes.isEmpty())
        {
            html.append("<font color=blue> Codes en plus : ");

            // Entries follow the supplied map's iteration order, and each time of a code gets its
            // own item.
            for (Map.Entry<Integer, List<Date>> entry : extraCodes.entrySet())
            {
                final int extraCode = entry.getKey();
                final List<Date> timesOfExtraCode = entry.getValue();

                for (final Date timeOfExtraCode : timesOfExtraCode)
                {
                    html.append(" ").append(extraCode).append(" - ").
                            append(DateTimeUtils.dateToString(timeOfExtraCode)).append(" /");
                }
            }
            // drop the trailing separator
            html.deleteCharAt(html.length() - 1);

            html.append("</font>");
        }

        return html.toString();
    }
}
