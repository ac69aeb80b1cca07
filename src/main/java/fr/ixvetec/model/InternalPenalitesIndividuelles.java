/*
 * Holds one entry's bib, puce and equipe strings, which stay empty until set, plus two lists of
 * point and time values that are stored as strings and read back by position.
 */
package fr.ixvetec.model;

import java.util.ArrayList;
import java.util.List;

final class InternalPenalitesIndividuelles {
  private final List<String> _points = new ArrayList<>();
  private final List<String> _time = new ArrayList<>();

  private String _bib;
  private String _puce;
  private String _equipe;

  InternalPenalitesIndividuelles() {
    _bib = "";
    _puce = "";
    _equipe = "";
  }

  String getBib() {
    return _bib;
  }

  void setBib(final String bib) {
    _bib = bib;
  }

  String getPuce() {
    return _puce;
  }

  void setPuce(final String puce) {
    _puce = puce;
  }

  String getEquipe() {
    return _equipe;
  }

  void setEquipe(final String equipe) {
    _equipe = equipe;
  }

  /**
   * The index must be below the number of added points, or List.get throws
   * IndexOutOfBoundsException.
   */
  String getPoint(final int index) {
    return _points.get(index);
  }

  void addPoint(final String value) {
    _points.add(value);
  }

  String getTime(final int index) {
    return _time.get(index);
  }

  void addTime(final String value) {
    _time.add(value);
  }
}
