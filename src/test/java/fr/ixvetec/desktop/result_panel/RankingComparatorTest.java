/*
 * Checks the order RankingComparator gives table rows: more points first, then the shorter time
 * compared as a duration.
 */
package fr.ixvetec.desktop.result_panel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RankingComparatorTest {

    @Test
    void rowsRankByPointsThenByTimeAsADuration() {
        // Columns as the etape and epreuve tables sort them: the time in 5, the points in 6.
        final Object[][] rows = {
            {"Lynx", "", "", "", "", "10:30:00", "50"},
            {"Castors", "", "", "", "", "9:30:00", "50"},
            {"Loups", "", "", "", "", "25:00:00", "50"},
            {"Renards", "", "", "", "", "-0:10:00", "50"},
            {"Ours", "", "", "", "", "23:00:00", "60"},
        };
        // Ours leads on 60 points, and the 50-point rows follow by duration, -0:10:00 < 9:30:00 <
        // 10:30:00 < 25:00:00, where text order would put 10:30:00 before 9:30:00.
        Arrays.sort(rows, new RankingComparator(5, 6));
        assertArrayEquals(new Object[] {"Ours", "Renards", "Castors", "Lynx", "Loups"},
                Arrays.stream(rows).map(row -> row[0]).toArray());
    }
}
