/*
 * Checks the time calculator's expression evaluator. Parenthesised time sums scaled by a plain
 * number stay times, while multiplying two times, or leaving unused or unknown input, throws
 * IllegalArgumentException.
 */
package fr.ixvetec.desktop.tools_menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TimeCalculatorModelTest {

    @Test
    void timesAreAddedThenMultiplied() {
        TimeCalculatorModel.Result result = new TimeCalculatorModel()._evaluate("(1:30:00 + 0:45:30) * 2");
        assertTrue(result.isTime);
        // 1:30:00 + 0:45:30 = 2:15:30, which doubled gives 4:31:00, compared as milliseconds.
        assertEquals((4 * 3600 + 31 * 60) * 1000L, result.value);
    }

    @Test
    void timeTimesTimeIsRejected() {
        assertThrows(IllegalArgumentException.class, () -> new TimeCalculatorModel()._evaluate("0:01:00 * 0:00:02"));
    }

    @Test
    void tokensLeftAfterTheExpressionAreRejected() {
        // a token left over, and a character the tokenizer knows nothing of
        for (String input : new String[] {"1 2", "x1"}) {
            assertThrows(IllegalArgumentException.class, () -> new TimeCalculatorModel()._evaluate(input), input);
        }
    }
}
