/*
 * Stores one raid's settings and builds the result table headers. The defaults are empty strings,
 * a localized footer template, teammate display off and a 0:00 zero hour. The headers are rebuilt
 * and kept on each getResultColumnNameHeaders call, so getResultNumberOfColumns reports the width
 * of the last build.
 */
package fr.ixvetec.model;

import fr.ixvetec.L10n;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.result.penalite.PenaliteVector;

import java.util.ArrayList;
import java.util.List;

final class RaidSettings {
  private final ZeroHour _zeroHour = new ZeroHour(0, 0);
  private final List<String> _resultColumnNameHeaders = new ArrayList<>();
  private String _raidName = "";
  private String _printHeader = "";
  private String _printFooter = L10n.getString("settings.page_footer.template");
  private String _currentFilename = "";
  private boolean _withTeammateNames = false;


  String getRaidName() {
    return _raidName;
  }

  void setRaidName(final String nom) {
    _raidName = nom;
  }

  String getCurrentFilename() {
    return _currentFilename;
  }

  void setCurrentFilename(final String filename) {
    _currentFilename = filename;
  }

  String getPrintHeader() {
    return _printHeader;
  }

  void setPrintHeader(final String text) {
    _printHeader = text;
  }

  String getPrintFooter() {
    return _printFooter;
  }

  void setPrintFooter(final String text) {
    _printFooter = text;
  }

  int getResultNumberOfColumns() {
    return _resultColumnNameHeaders.size();
  }

  /**
   * Only the filename is cleared; every other setting keeps its value.
   */
  void reset() {
    _currentFilename = "";
  }

  boolean isEnabledDisplayTeammate() {
    return _withTeammateNames;
  }

  void setEnabledDisplayTeammate(boolean value) {
    _withTeammateNames = value;
  }

  ZeroHour getZeroTime() {
    return _zeroHour;
  }

  /**
   * toArray returns a fresh array, so changing it does not affect the stored header list.
   */
  String[] getResultColumnNameHeaders(final Etape etape, final PenaliteVector penaliteVector) {
    createResultHeaders(etape, penaliteVector);

    return _resultColumnNameHeaders.toArray(new String[0]);
  }

  /**
   * Adds three fixed columns, then a points column and a time column for each penalty name, so
   * penalties "A" and "B" give 7 headers. The labels are uppercased, but the penalty name is
   * prepended as given.
   */
  private void createResultHeaders(final Etape etape, final PenaliteVector penaliteVector) {
    _resultColumnNameHeaders.clear();
    _resultColumnNameHeaders.add(L10n.getString("settings.category.bib").toUpperCase());
    _resultColumnNameHeaders.add(L10n.getString("settings.category.team_name").toUpperCase());
    _resultColumnNameHeaders.add(L10n.getString("settings.category.puce").toUpperCase());

    List<String> penaltyNames = penaliteVector.getPenaltyNamesForEtape(etape);
    for (String penaltyName : penaltyNames) {
      _resultColumnNameHeaders.add(penaltyName + L10n.getString("settings.category.penalty_points").toUpperCase());
      _resultColumnNameHeaders.add(penaltyName + L10n.getString("settings.category.penalty_time").toUpperCase());
    }
  }
}
