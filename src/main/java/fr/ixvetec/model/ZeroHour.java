/*
 * A mutable pair of hours and minutes. The constructor and setters store values as given with no
 * range check, so 25 or -1 is kept.
 */
package fr.ixvetec.model;

public final class ZeroHour {
  private int _hours;
  private int _minutes;

  public ZeroHour(final int hours, final int minutes) {
    _hours = hours;
    _minutes = minutes;
  }

  public int getHours() {
    return _hours;
  }

  public void setHours(final int hours) {
    _hours = hours;
  }

  public int getMinutes() {
    return _minutes;
  }

  public void setMinutes(final int minutes) {
    _minutes = minutes;
  }
}
