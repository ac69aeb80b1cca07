/*
 * Checks that getCodes and getTimeInMilliseconds return new lists on each call, so removing from
 * one returned list leaves the next call's list intact.
 */
package fr.ixvetec.result.puce;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PuceResultTest {

    @Test
    void codesAndTimesAreFreshListsThatPunchStrategiesMayShorten() {
        PuceResult puceResult = new PuceResult();
        puceResult.getPuce().addPartiel(new Partiel(31, new Date(1000L)));

        // The en-ligne strategy removes unexpected codes from the lists it is given
        puceResult.getCodes().remove(0);
        puceResult.getTimeInMilliseconds().remove(0);

        assertEquals(List.of(31), puceResult.getCodes());
        // 1000 is the punch Date's value in milliseconds.
        assertEquals(List.of(1000L), puceResult.getTimeInMilliseconds());
    }
}
