package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.utils.DateTimeUtils;

import java.text.ParseException;
import java.util.Comparator;

/**
 * Orders result rows by points in _pointsColumn, highest first, then by the time in _timeColumn,
 * shortest first.
 */
public final class RankingComparator implements Comparator<Object[]> {

  private final int _timeColumn;
  private final int _pointsColumn;

  public RankingComparator(final int timeColumn, final int pointsColumn) {
    _timeColumn = timeColumn;
    _pointsColumn = pointsColumn;
  }

  /**
   * Retourne l'indice correspondant à la 1ère NC.
   * 
   * @param data
   * @return Si pas de NC, retourne la taille du tableau.
   */
  public static int getIndexOfFirstNotClassified(final Object[][] data) {
    for (int i = 0; i < data.length; i++) {
      // Only the first "NC" is found, so callers can treat every row from this index on as not
      // classified.
      if ("NC".equals(data[i][0])) { //$NON-NLS-1$
        return i;
      }
    }
    return data.length;
  }

  /**
   * Classe les équipes déjà classées.
   * 
   * @param data
   * @param index l'indice à partir duquel il n'y a plus d'équipes à classer.
   */
  public static void rankClassifiedEquipes(final Object[][] data, final int index) {
    for (int i = 0; i < index; i++) {
      if (!"NC".equals(data[i][0])) { //$NON-NLS-1$
        // The rank is the row's position in the already sorted array, so tied rows still get
        // distinct ranks.
        data[i][0] = Integer.valueOf(i + 1);
      }
    }
  }

  @Override
  public int compare(final Object[] row1, final Object[] row2) {

    // The points cell must be a String holding an integer, otherwise parsing or the cast throws.
    final Integer points1 = Integer.parseInt((String) row1[_pointsColumn]);
    final Integer points2 = Integer.parseInt((String) row2[_pointsColumn]);
    final int points = points1.compareTo(points2);

    /* More points ranks first; equal points fall back to the time. */
    if (points < 0) {
      return 1;
    }

    if (points > 0) {
      return -1;
    }

    final String time1 = (String) row1[_timeColumn];
    final String time2 = (String) row2[_timeColumn];
    // A missing time on either side counts as a tie.
    if ((time1 == null) || (time2 == null)) {
      return 0;
    }

    try {
      return Long.compare(_toMilliseconds(time1), _toMilliseconds(time2));
    } catch (final ParseException e) {
      return 0;
    }
  }

  /** Reads a time cell such as "9:30:00", "25:10:00" or "-0:05:00" as signed milliseconds. */
  private static long _toMilliseconds(final String time) throws ParseException {
    if (time.startsWith("-")) { //$NON-NLS-1$
      return -DateTimeUtils.parseLocalTime(time.substring(1)).getTime();
    }
    return DateTimeUtils.parseLocalTime(time).getTime();
  }
}
