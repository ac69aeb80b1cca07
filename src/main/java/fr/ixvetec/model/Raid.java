/*
 * Holds one raid's data: a ParcoursVector whose variantes hold the Equipe objects, a
 * PuceResultVector, a PenaliteVector, a CategorieVector and a RaidSettings for names, print texts,
 * the teammate flag and the zero hour. Most methods pass straight to one of these containers. The
 * Equipe lookups walk every Parcours and each of its variantes in order, and gather the matches
 * into a new EquipeVector. Removing a Parcours or an Equipe also tells the PuceResultVector to
 * drop the results for it. Penalty tables need getResultColumnNameHeaders to run before
 * getPenalitesIndividuellesAsTable, because the table width comes from the header list that call
 * builds.
 */
package fr.ixvetec.model;

import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.categorie.CategorieVector;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.model.parcours.ParcoursVector;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.result.penalite.PenaliteVector;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.PuceResultVector;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class Raid {
  private final ParcoursVector _parcoursVector = new ParcoursVector();
  private final PuceResultVector _puceResultVector = new PuceResultVector();
  private final PenaliteVector _penaliteVector = new PenaliteVector();
  /**
   * Scratch rows for the penalty table, cleared and rebuilt by _setPenalitesIndividuelles on every
   * getPenalitesIndividuellesAsTable call.
   */
  private final List<InternalPenalitesIndividuelles> _individualPenalties = new ArrayList<>();
  private final RaidSettings _raidSettings = new RaidSettings();
  /**
   * Holds the result of the latest Equipe lookup. Each lookup assigns a new EquipeVector here, so
   * a vector returned earlier is not changed by later lookups.
   */
  private EquipeVector _equipeVector = new EquipeVector();
  /**
   * Not final because setCategorieVector and copyWithoutEquipes replace it with another instance.
   */
  private CategorieVector _categorieVector = new CategorieVector();


  /**
   * Builds a new Raid holding a copy of each Parcours made by the Parcours copy constructor, then
   * sets the parcours name and each variante name again from the source. Puce results and
   * penalties are not carried over, and the zero hour stays at 0:00.
   */
  public static Raid copyWithoutEquipes(Raid otherRaid) {
    Raid raid = new Raid();
    for (Parcours parcours : otherRaid.getParcoursVector().getParcoursVector()) {
      Parcours newParcours = new Parcours(parcours);
      newParcours.setName(parcours.getName());
      raid._parcoursVector.addParcours(newParcours);
      // Names are matched by index, so the copy must list its variantes in the same order as the
      // source. The source must also have at least as many variantes as the copy, or get(i)
      // throws.
      for (int i = 0; i < newParcours.getVarianteVector().getVarianteParcoursVector().size(); i++) {
        String name = parcours.getVarianteVector().getVarianteParcoursVector().get(i).getName();
        newParcours.getVarianteVector().getVarianteParcoursVector().get(i).setName(name);
      }
    }
    // The reference is shared, not copied, so categories added to or cleared from either Raid show
    // in both.
    raid._categorieVector = otherRaid.getCategorieVector();

    // Only these five settings are copied; the zero hour and the result headers keep their
    // defaults.
    raid._raidSettings.setCurrentFilename(otherRaid.getCurrentFilename());
    raid._raidSettings.setEnabledDisplayTeammate(otherRaid.withTeammates());
    raid._raidSettings.setPrintFooter(otherRaid.getPrintFooter());
    raid._raidSettings.setPrintHeader(otherRaid.getPrintHeader());
    raid._raidSettings.setRaidName(otherRaid.getRaidName());

    return raid;
  }

  public String getRaidName() {
    return _raidSettings.getRaidName();
  }

  public void setRaidName(final String nom) {
    _raidSettings.setRaidName(nom);
  }

  public String getCurrentFilename() {
    return _raidSettings.getCurrentFilename();
  }

  public void setCurrentFilename(final String filename) {
    _raidSettings.setCurrentFilename(filename);
  }

  public String getPrintHeader() {
    return _raidSettings.getPrintHeader();
  }

  public void setPrintHeader(final String text) {
    _raidSettings.setPrintHeader(text);
  }

  public String getPrintFooter() {
    return _raidSettings.getPrintFooter();
  }

  public void setPrintFooter(final String text) {
    _raidSettings.setPrintFooter(text);
  }

  public ParcoursVector getParcoursVector() {
    return _parcoursVector;
  }

  public void addParcours(Parcours parcours) {
    _parcoursVector.addParcours(parcours);
  }

  public boolean existsAnotherParcoursWithSameName(final String name, final Parcours parcours) {
    return _parcoursVector.existsAnotherParcoursWithSameName(name, parcours);
  }

  /**
   * The PuceResultVector is told to drop the results for this Parcours in the same call, so
   * callers need not do it separately.
   */
  public void removeParcours(final Parcours parcours) {
    _parcoursVector.removeParcours(parcours);

    _puceResultVector.removePuceResultForParcours(parcours);
  }

  public void addPuceResult(final PuceResult puceResult) {
    _puceResultVector.addPuceResult(puceResult);
  }

  public void addOrReplacePuceResult(final PuceResult puceResult) {
    _puceResultVector.addOrReplacePuceResult(puceResult);
  }

  public void removePuceResult(final PuceResult puceResult) {
    _puceResultVector.removePuceResult(puceResult);
  }

  /**
   * Empties every container and resets the settings. RaidSettings.reset only clears the filename,
   * so the raid name, print texts, teammate flag and zero hour keep their values.
   */
  public void resetData() {
    _parcoursVector.clear();
    _puceResultVector.clear();
    _penaliteVector.clear();
    _individualPenalties.clear();
    _categorieVector.clear();
    _raidSettings.reset();
  }

  public boolean addEquipe(final ParcoursVariante varianteToFindEpreuve, Equipe equipe) {
    return _parcoursVector.addEquipeInParcours(varianteToFindEpreuve, equipe);
  }

  /**
   * The caller passes the EquipeVector that holds the Equipe, since Raid does not locate it. The
   * Equipe's puce results are then removed too.
   */
  public void removeEquipe(EquipeVector equipeVector, final Equipe equipe) {
    equipeVector.removeEquipe(equipe);

    _puceResultVector.removePuceResultForEquipe(equipe);
  }

  public void addCategorie(Categorie categorie) {
    _categorieVector.addCategorie(categorie);
  }

  public CategorieVector getCategorieVector() {
    return _categorieVector;
  }

  public void setCategorieVector(final CategorieVector categorie) {
    _categorieVector = categorie;
  }

  /**
   * Scans Parcours, then variantes, in order and fills the result from the first variante that
   * both knows the puce and has a current Etape. A variante that knows the puce but has no current
   * Etape is skipped, and the scan goes on.
   */
  public PuceResult createPuceResultForCurrentEtape(final String puceId) {
    PuceResult puceResult = new PuceResult();

    Vector<Parcours> parcoursVector = _parcoursVector.getParcoursVector();
    for (Parcours parcours : parcoursVector) {
      Vector<ParcoursVariante> variantes = parcours.getVarianteVector().getVarianteParcoursVector();
      for (ParcoursVariante variante : variantes) {
        Equipe equipe = variante.getEquipeFromPuceId(puceId);
        if (equipe != null) {
          Etape etape = variante.getCurrentEtape();
          if (etape != null) {
            puceResult.setParcours(parcours);
            puceResult.setEtape(etape);
            puceResult.setEquipe(equipe);
            return puceResult;
          }
        }
      }
    }

    // With no match the PuceResult is returned empty rather than null, with no Parcours, Etape or
    // Equipe set.
    return puceResult;
  }

  public PuceResultVector getPuceResultVector() {
    return _puceResultVector;
  }

  public Equipe getEquipeFromPuceId(final String puceId) {
    return _parcoursVector.getEquipeFromPuceId(puceId);
  }

  public Parcours getParcoursFromIdPuce(final String idPuce) {
    return _parcoursVector.getParcoursFromPuceId(idPuce);
  }

  public PuceResult existsPuceResult(final PuceResult puceResult) {
    return _puceResultVector.existsPuceResult(puceResult);
  }

  public boolean existsPuceResult(final Equipe equipe) {
    return _puceResultVector.existsPuceResult(equipe);
  }

  public boolean existsPuceResultForId(final String puceId) {
    return _puceResultVector.existsPuceResultForId(puceId);
  }

  /**
   * puceIds is a comma-separated list checked one id at a time with no trimming, so "A, B" checks
   * "A" and then " B". The first id that existsPuceId reports ends the loop with false. An empty
   * string counts as one empty id.
   */
  public boolean notExistsPuceId(final String puceIds, final Equipe equipe) {
    for (final String puceId : puceIds.split(",")) {
      if (_parcoursVector.existsPuceId(puceId, equipe)) {
        return false;
      }
    }
    return true;
  }

  public boolean existsPuce(final String idPuce) {
    return _parcoursVector.existsPuceFromId(idPuce);
  }

  public Parcours getParcoursFromEpreuve(final Epreuve epreuve) {
    return _parcoursVector.getParcoursFromEpreuve(epreuve);
  }

  public Parcours getParcoursFromEtape(final Etape etape) {
    return _parcoursVector.getParcoursFromEtape(etape);
  }

  /**
   * Starts at index inclusive and returns the first Equipe with fewer puces than equipiers, for
   * example 2 puces for 3 equipiers. Returns null when no such Equipe is left or when index is
   * past the end.
   */
  public Equipe getEquipeWithoutPuceFromIndex(final Parcours parcours, final int index) {
    List<Equipe> equipeVector = parcours.getEquipeVector().getEquipeVector();
    for (int i = index; i < equipeVector.size(); ++i) {
      Equipe equipe = equipeVector.get(i);
      if (equipe.getPuceCount() < equipe.getEquipierVector().getSize()) {
        return equipe;
      }
    }

    return null;
  }

  public String[] getResultColumnNameHeaders(final Etape etape) {
    return _raidSettings.getResultColumnNameHeaders(etape, _penaliteVector);
  }

  public Penalite getPenalite(final Etape etape, final int penaliteIndex) {
    return _penaliteVector.getPenaliteAt(etape, penaliteIndex);
  }

  /**
   * Returns null when no Penalite sits at penaliteIndex for this Etape; otherwise the Penalite
   * looks up the entry for the puce.
   */
  public PenaliteIndividuelle getPenaliteIndividuelle(final Etape etape, final int penaliteIndex, final String puce) {
    Penalite penalite = getPenalite(etape, penaliteIndex);
    if (penalite == null) {
      return null;
    }

    return penalite.getPenaliteIndividuelle(puce);
  }

  public String exportAllParcoursAsHTML() {
    return _parcoursVector.toHtml();
  }

  public void removePuceResultForEquipe(final Equipe equipe) {
    _puceResultVector.removePuceResultForEquipe(equipe);
  }

  /**
   * The pattern is trimmed and lowercased before matching, and a blank pattern returns the full
   * list from getEquipeVector.
   */
  public EquipeVector getAllEquipesThatNameContains(final String pattern) {
    String lowercasePattern = pattern.trim().toLowerCase();
    if (lowercasePattern.isEmpty()) {
      return getEquipeVector();
    }

    _equipeVector = new EquipeVector();
    for (Parcours parcours : _parcoursVector.getParcoursVector()) {
      for (ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
        List<Equipe> equipes = variante.getEquipeVector().getAllEquipesThatNameContains(lowercasePattern);
        _equipeVector.getEquipeVector().addAll(equipes);
      }
    }
    return _equipeVector;
  }

  public EquipeVector getAllEquipesThatPuceIdContains(final String pattern) {
    // Unlike the name searches, this pattern is neither trimmed nor lowercased. Only an empty
    // string, not a blank one, returns every Equipe.
    if (pattern.isEmpty()) {
      return getEquipeVector();
    }

    _equipeVector = new EquipeVector();
    for (final Parcours parcours : _parcoursVector.getParcoursVector()) {
      for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
        final List<Equipe> equipes = variante.getEquipeVector().getAllEquipeThatPuceIdContains(pattern);
        _equipeVector.getEquipeVector().addAll(equipes);
      }
    }
    return _equipeVector;
  }

  /**
   * Trimmed and lowercased, as Equipe.containsEquipier expects; a blank pattern returns every team.
   */
  public EquipeVector getAllEquipesThatEquipierNameContains(final String pattern) {
    String trimmedPattern = pattern.trim().toLowerCase();
    if (trimmedPattern.isEmpty()) {
      return getEquipeVector();
    }

    _equipeVector = new EquipeVector();
    for (Parcours parcours : _parcoursVector.getParcoursVector()) {
      for (ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
        List<Equipe> equipes = variante.getEquipeVector().getEquipeVectorThatEquipierNameContains(trimmedPattern);
        _equipeVector.getEquipeVector().addAll(equipes);
      }
    }

    return _equipeVector;
  }

  /**
   * Rebuilds the list on each call by appending the Equipes of every variante of every Parcours,
   * in order.
   */
  public EquipeVector getEquipeVector() {
    _equipeVector = new EquipeVector();
    for (Parcours parcours : _parcoursVector.getParcoursVector()) {
      List<ParcoursVariante> varianteVector = parcours.getVarianteVector().getVarianteParcoursVector();
      for (ParcoursVariante variante : varianteVector) {
        _equipeVector.getEquipeVector().addAll(variante.getEquipeVector().getEquipeVector());
      }
    }

    return _equipeVector;
  }

  public boolean withTeammates() {
    return _raidSettings.isEnabledDisplayTeammate();
  }

  public void setEnabledDisplayTeammate(boolean value) {
    _raidSettings.setEnabledDisplayTeammate(value);
  }

  /**
   * Returns the live ZeroHour instance, so its setters change the raid's zero hour directly.
   */
  public ZeroHour getHourZero() {
    return _raidSettings.getZeroTime();
  }

  public PenaliteVector getPenaliteVector() {
    return _penaliteVector;
  }

  /**
   * The width comes from the headers last built by getResultColumnNameHeaders, so call that for
   * the same Etape first. Before any such call the width is 0 and writing column 0 throws. With
   * two penalties for the Etape the width is 3 + 2*2 = 7.
   */
  public Object[][] getPenalitesIndividuellesAsTable(final Parcours parcours,
                                                     final Etape etape) {
    int numberOfColumns = _raidSettings.getResultNumberOfColumns();
    _setPenalitesIndividuelles(parcours, etape);

    final Object[][] result = new Object[_individualPenalties.size()][numberOfColumns];
    for (int i = 0; i < _individualPenalties.size(); ++i) {
      final InternalPenalitesIndividuelles penalitesIndividuelles = _individualPenalties.get(i);
      result[i][0] = penalitesIndividuelles.getBib();
      result[i][1] = penalitesIndividuelles.getEquipe();
      result[i][2] = penalitesIndividuelles.getPuce();

      // Columns 3 and 4 hold the points and time of penalty 0, columns 5 and 6 those of penalty 1,
      // and so on; (j - 3) / 2 maps j = 5 to index 1.
      for (int j = 3; j < numberOfColumns; j += 2) {
        result[i][j] = penalitesIndividuelles.getPoint((j - 3) / 2);
        result[i][j + 1] = penalitesIndividuelles.getTime((j - 3) / 2);
      }
    }

    return result;
  }

  public boolean existsAnotherVarianteWithSameName(final String varianteName, final ParcoursVariante variante) {
    return _parcoursVector.existsAnotherVarianteWithSameName(varianteName, variante);
  }

  /**
   * Every Parcours applies the replacement, so one call changes a code across the whole raid.
   */
  public void replaceBalise(final Integer oldCode, final Integer newCode) {
    for (Parcours parcours : _parcoursVector.getParcoursVector()) {
      parcours.replaceBalise(oldCode, newCode);
    }
  }

  public void swapBalises(final Integer code1, final Integer code2) {
    for (Parcours parcours : _parcoursVector.getParcoursVector()) {
      parcours.swapBalises(code1, code2);
    }
  }

  public boolean notExistsCategorieWithShortName(final String shortName) {
    return !_categorieVector.existsCategorieWithShortName(shortName);
  }

  /**
   * Builds one row per Equipe of the Parcours. Then, for each Penalite whose Etape is this same
   * instance, it appends one points cell and one time cell to every row, so the kth matching
   * Penalite fills cell k of each row.
   */
  private void _setPenalitesIndividuelles(final Parcours parcours, final Etape etape) {
    _individualPenalties.clear();

    List<Equipe> equipeVector = parcours.getEquipeVector().getEquipeVector();
    for (final Equipe equipe : equipeVector) {
      InternalPenalitesIndividuelles penalite = new InternalPenalitesIndividuelles();
      penalite.setBib(equipe.getBib());
      penalite.setPuce(equipe.getPuceIdsAsString());
      penalite.setEquipe(equipe.getName());

      _individualPenalties.add(penalite);
    }

    List<Penalite> penaliteVector = _penaliteVector.getPenaliteVector();
    for (Penalite penalite : penaliteVector) {
      // This is an identity comparison: only the very same Etape object matches, not an equal one.
      if (penalite.getEtape() == etape) {
        for (final InternalPenalitesIndividuelles penaliteIndividuelle : _individualPenalties) {

          // Rows without this puce still get two empty cells, which keeps every row's cells in
          // line with the columns.
          if (penalite.hasPuce(penaliteIndividuelle.getPuce())) {
            penaliteIndividuelle.addPoint("" + penalite.getPoints(penaliteIndividuelle.getPuce()));
            // The penalty is in seconds; multiplying by 1000L turns it into milliseconds as a long
            // before formatting, so 90 s becomes 90000 ms.
            penaliteIndividuelle.addTime(DateTimeUtils.millisecondsToString(penalite.getTempsInS(penaliteIndividuelle.getPuce()) * 1000L));
          } else {
            penaliteIndividuelle.addPoint("");
            penaliteIndividuelle.addTime("");
          }
        }
      }
    }
  }
}
