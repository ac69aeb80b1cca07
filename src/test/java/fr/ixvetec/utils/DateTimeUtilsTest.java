/*
 * Checks that safeParseTime places hh:mm:ss on the epoch day: 10:30:05 gives 37 805 000 ms.
 */
package fr.ixvetec.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateTimeUtilsTest {

    @Test
    void aTimeOfDayIsParsedOnTheEpochDay() {
        assertEquals((10 * 3600 + 30 * 60 + 5) * 1000L, DateTimeUtils.safeParseTime("10:30:05").getTime());
    }
}
