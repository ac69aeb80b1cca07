/*
 * Orders etape results for a ranking: more total points come first, and equal points are ordered
 * by shorter total time.
 */
package fr.ixvetec.result;

import fr.ixvetec.result.data.EtapePuceResult;

import java.util.Comparator;

public final class RankingComparator implements Comparator<EtapePuceResult>
{

    @Override
    public int compare(EtapePuceResult e1, EtapePuceResult e2)
    {
        Integer points1 = e1.getTotalPoints();
        Integer points2 = e2.getTotalPoints();
        int pointDifference = points1.compareTo(points2);

        // Inverted so the higher score sorts first: 12 points against 10 gives -1.
        if (pointDifference < 0)
        {
            return 1;
        }

        if (pointDifference > 0)
        {
            return -1;
        }

        Long time1 = e1.getTotalTimeInMs();
        Long time2 = e2.getTotalTimeInMs();

        int timeDifference = time1.compareTo(time2);
        // Reduces the time comparison to -1, 0 or 1; e.g. 5 points in 60000 ms sorts before 5
        // points in 61000 ms.
        return Integer.compare(timeDifference, 0);
    }
}
