package fr.ixvetec.result.etape;

import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.RankingComparator;
import fr.ixvetec.result.ResultCalculationTraits;
import fr.ixvetec.result.data.EquipeHelper;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * The EtapeResult class contains the whole result of an etape.
 * 
 */
public final class EtapeResult implements ResultCalculationTraits {
	/** The raid */
	private final Raid _raid;

	/** The categorie */
	private final Categorie _categorie;

	/** The etape */
	private final Etape _etape;

	/** The parcours */
	private final Parcours _parcours;

	/** The variante of parcours */
	private final ParcoursVariante _variante;

	/** The table rows */
	private final List<EtapePuceResult> _tableRowData;

	/** The table column headers */
	private final String[] _tableColumnsHeaders;

	/** The table column tooltips */
	private final String[] _columnTooltips;

	/** The table visualization level */
	private final EtapeVisualizationLevel _visualizationLevel;

	/**
	 * Constructor
	 */
	@VisibleForTesting
	EtapeResult() {
		// Every field stays null here. The getters then return null, and getTableRowData would
		// fail on the null row list.
		_raid = null;
		_etape = null;
		_parcours = null;
		_variante = null;
		_categorie = null;
		_visualizationLevel = null;
		_tableColumnsHeaders = null;
		_columnTooltips = null;
		_tableRowData = null;
	}

	/**
	 * Constructor
	 * 
	 * @param raid                   the raid
	 * @param etape                  the etape
	 * @param parcours               the parcours (if several parcours for etape, one parcours by result)
 	 * @param variante               the variante of parcours
	 * @param categorie              the categorie (all if all categorie), return a result with only the related team's result
	 * @param visualizationLevel     the visualization level of the table
	 * @param useWorstEquipePuce     true to use worst equipe/puce result, false
	 *                               otherwise
	 * @param useCumulativePenalites true to use cumulative penalites, false otherwise
	 */
	public EtapeResult(Raid raid, Etape etape, Parcours parcours, ParcoursVariante variante, Categorie categorie,
			EtapeVisualizationLevel visualizationLevel, boolean useWorstEquipePuce, boolean useCumulativePenalites) {
		_raid = raid;
		_etape = etape;
		_variante = variante;
		_parcours = parcours;
		_categorie = categorie;
		_visualizationLevel = visualizationLevel;
		// Fields must be assigned before this call, because header building reads _etape,
		// _variante and _parcours; the rows are built after the headers.
		String[][] columnHeaders = _createTableColumnsHeaders(visualizationLevel);
		_tableColumnsHeaders = columnHeaders[0];
		_columnTooltips = columnHeaders[1];
		_tableRowData = _createTableRowData(useWorstEquipePuce, useCumulativePenalites);
	}

	/**
	 * Returns the related raid
	 * 
	 * @return the related raid
	 */
	public Raid getRaid() {
		return _raid;
	}

	/**
	 * Returns the related etape
	 * 
	 * @return the related etape
	 */
	public Etape getEtape() {
		return _etape;
	}

	/**
	 * Returns the categorie
	 * 
	 * @return the categorie
	 */
	public Categorie getCategorie() {
		return _categorie;
	}

	/**
	 * @return the colun headers
	 */
	public String[] getTableColumnHeaders() {
		return _tableColumnsHeaders;
	}

	/**
	 * @return the row data
	 */
	public Object[][] getTableRowData() {
		// The column count comes from the headers, which are sized on the longest variante.
		// Shorter rows are padded with "" and extra row values are dropped, so every row has
		// exactly one cell per header.
		int rows = _tableRowData.size();
		int cols = _tableColumnsHeaders.length;
		Object[][] dataColumns = new Object[rows][cols];
		for (int i = 0; i < rows; i++) {
			List<Object> dataColumn = _tableRowData.get(i).getDataColumns(_visualizationLevel);
			for (int j = 0; j < cols; j++) {
				if (j < dataColumn.size()) {
					try {
						dataColumns[i][j] = dataColumn.get(j);
					} catch (ArrayIndexOutOfBoundsException e) {

						// Should never happen : the index is checked above
						System.err.println("/!\\ Should never happen (1)");
						dataColumns[i][j] = "";
					}
				} else {
					dataColumns[i][j] = "";
				}
			}
		}
		return dataColumns;
	}

	/**
	 * @return the colun headers as Html string
	 */
	public String getTableColumnHeadersAsHtml() {
		return new EtapeHtmlHelper().getTableColumnHeaders();
	}

	/**
	 * @return the row data as Html string
	 */
	public String getTableRowDataAsHtml() {
		return new EtapeHtmlHelper().getTableRowData(_tableRowData);
	}

	/**
	 * @return the column tooltips
	 */
	public String[] getTableColumnTooltips() {
		return _columnTooltips;
	}

	/**
	 * @param visualizationLevel the viualization level
	 * @return the column headers string and associated tooltips to use
	 */
	private String[][] _createTableColumnsHeaders(EtapeVisualizationLevel visualizationLevel) {

		List<String> columnHeaders = new ArrayList<>();
		List<String> columnTooltips = new ArrayList<>();

		columnHeaders.add(L10n.getString("table_header.column.rank.title"));
		columnTooltips.add(L10n.getString("table_header.column.rank.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.dossard.title"));
		columnTooltips.add(L10n.getString("table_header.column.dossard.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.puce.title"));
		columnTooltips.add(L10n.getString("table_header.column.puce.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.equipe.title"));
		columnTooltips.add(L10n.getString("table_header.column.equipe.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.categorie.title"));
		columnTooltips.add(L10n.getString("table_header.column.categorie.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.temps.title"));
		columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.points.title"));
		columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.depart.title"));
		columnTooltips.add(L10n.getString("table_header.column.depart.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.arrivee.title"));
		columnTooltips.add(L10n.getString("table_header.column.arrivee.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.temps_course.title"));
		columnTooltips.add(L10n.getString("table_header.column.temps_course.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.temps_bonus.title"));
		columnTooltips.add(L10n.getString("table_header.column.temps_bonus.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.temps_malus.title"));
		columnTooltips.add(L10n.getString("table_header.column.temps_malus.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.temps_overrun.title"));
		columnTooltips.add(L10n.getString("table_header.column.temps_overrun.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.duree_gel.title"));
		columnTooltips.add(L10n.getString("table_header.column.duree_gel.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.temps_hors_epreuve.title"));
		columnTooltips.add(L10n.getString("table_header.column.temps_hors_epreuve.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.points_bonus.title"));
		columnTooltips.add(L10n.getString("table_header.column.points_bonus.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.points_malus.title"));
		columnTooltips.add(L10n.getString("table_header.column.points_malus.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.points_overrun.title"));
		columnTooltips.add(L10n.getString("table_header.column.points_overrun.tooltip"));

		columnHeaders.add(L10n.getString("table_header.column.points_hors_epreuve.title"));
		columnTooltips.add(L10n.getString("table_header.column.points_hors_epreuve.tooltip"));

		// The base block above is 19 columns. Unless the level is SIMPLE, each epreuve adds 11
		// columns, and COMPLET adds 4 more per balise. For example, 2 epreuves of 3 balises give
		// 19 + 2 * (11 + 12) = 65 columns at COMPLET, or 19 + 2 * 11 = 41 at the level between.
		if (visualizationLevel != EtapeVisualizationLevel.SIMPLE && _etape != null) {

			// Search longest variante of parcours
			ParcoursVariante variante = _getLongestVariante();

			if (variante != null) {

				EpreuveVector epreuveVector = variante.getEpreuvesOfEtape(_etape);
				for (int i = 0; i < epreuveVector.getSize(); i++) {
					Epreuve epreuve = epreuveVector.getEpreuveVector().get(i);

					columnHeaders.add(L10n.getString("table_header.column.epreuve.title"));
					columnTooltips.add(L10n.getString("table_header.column.epreuve.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.temps.title"));
					columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.points.title"));
					columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.temps_course.title"));
					columnTooltips.add(L10n.getString("table_header.column.temps_course.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.temps_bonus.title"));
					columnTooltips.add(L10n.getString("table_header.column.temps_bonus.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.temps_malus.title"));
					columnTooltips.add(L10n.getString("table_header.column.temps_malus.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.temps_overrun.title"));
					columnTooltips.add(L10n.getString("table_header.column.temps_overrun.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.duree_gel.title"));
					columnTooltips.add(L10n.getString("table_header.column.duree_gel.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.points_bonus.title"));
					columnTooltips.add(L10n.getString("table_header.column.points_bonus.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.points_malus.title"));
					columnTooltips.add(L10n.getString("table_header.column.points_malus.tooltip"));

					columnHeaders.add(L10n.getString("table_header.column.points_overrun.title"));
					columnTooltips.add(L10n.getString("table_header.column.points_overrun.tooltip"));

					if (visualizationLevel == EtapeVisualizationLevel.COMPLET) {

						for (int j = 0; j < epreuve.getBaliseVector().getSize(); j++) {

							columnHeaders.add(L10n.getString("table_header.column.code.title"));
							columnTooltips.add(L10n.getString("table_header.column.code.tooltip"));

							columnHeaders.add(L10n.getString("table_header.column.ok_pm.title"));
							columnTooltips.add(L10n.getString("table_header.column.ok_pm.tooltip"));

							columnHeaders.add(L10n.getString("table_header.column.points.title"));
							columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));

							columnHeaders.add(L10n.getString("table_header.column.temps.title"));
							columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));
						}
					}
				}
			}
		}
		// Headers and tooltips are always added in pairs, so both arrays have the same length and
		// share indexes. Row values are matched to these headers by position only.
		return new String[][] { columnHeaders.toArray(new String[0]), columnTooltips.toArray(new String[0]) };
	}

	/**
	 * @return the variante with the longest epreuve, or the selected variante if
	 *         set
	 */
	private ParcoursVariante _getLongestVariante() {

		// With no selected variante, the first variante with the most epreuves in this etape wins,
		// since ties do not replace it. If every variante has zero epreuves, null is returned and
		// no epreuve columns are added. This path needs _parcours to be non-null.
		if (_variante == null) {
			ParcoursVariante variante = null;
			int maxSize = 0;

			for (ParcoursVariante v : _parcours.getVarianteVector().getVarianteParcoursVector()) {
				EpreuveVector epreuveVector = v.getEpreuvesOfEtape(_etape);
				if (epreuveVector.getSize() > maxSize) {
					variante = v;
					maxSize = epreuveVector.getSize();
				}
			}

			return variante;
		}

		return _variante;

	}

	/**
	 * Creates the table result rows
	 * 
	 * @param useWorstEquipePuce     true for worst equipe/puce result, false
	 *                               otherwise
	 * @param useCumulativePenalites true to use cumulative penalites
	 * @return the table result rows
	 */
	private List<EtapePuceResult> _createTableRowData(boolean useWorstEquipePuce, boolean useCumulativePenalites) {
		// Fill data
		List<EtapePuceResult> data = _createResultsFromPuceResults();

		// Recalculate penalites if selected 
		if ( useCumulativePenalites ) {
			// Every result of a team is recalculated with the team's summed balise malus. For
			// example, puces with 60 s and 120 s of malus both get 180 s. This must run before
			// sorting, because ranking depends on the recalculated totals.
			Map<String, List<EtapePuceResult>> equipes = EquipeHelper.groupByEquipes(data);
			for (Map.Entry<String, List<EtapePuceResult>> equipe : equipes.entrySet()) {
				List<EtapePuceResult> results = equipe.getValue();

				// calculate cumulative penalite of equipe
				long penalitesTimeInS = 0;
				int penalitesPoints = 0;
				for (EtapePuceResult result : results) {
					penalitesTimeInS += result.getBaliseMalusTimeInS();
					penalitesPoints += result.getBaliseMalusPoints();
				}
				
				// Recalculate result
				for (EtapePuceResult result : results) {
					result.recalculateTotalResults(penalitesTimeInS, penalitesPoints);
				}
			}
		}
		
		// The order matters. The sort comes first, then non-classified teams are moved to the end,
		// then the optional worst-result filter runs, and ranking is last so it only sees the rows
		// that remain.
		_sortEquipesFromPointsThenTime(data);
		
		// Move non classified equipe at the end of table
		moveNonClassifiedEquipesAtTheEnd(data);

		if (useWorstEquipePuce) {
			keepOnlyWorstResultForEquipe(data);
		}

		rankClassifiedEquipes(data);
		
		return data;
	}

	/**
	 * Creates the result from the puce result
	 * 
	 * @return the result from the puce result
	 */
	private List<EtapePuceResult> _createResultsFromPuceResults() {
		List<EtapePuceResult> data = new ArrayList<>();

		List<PuceResult> puceResultVector = _raid.getPuceResultVector().getPuceResultVector();
		Parcours parcoursForEtape = _raid.getParcoursFromEtape(_etape); 
		

		// If the categorie is not one of the raid's categories, no categorie filter is applied and
		// all teams are kept.
		boolean isSpecificCategorie = _raid.getCategorieVector().getCategorieVector().contains(_categorie);
		// A result is kept only if it meets all of these: the etape is the same object, the
		// parcours has the same name as the etape's parcours, it has an equipe, the categorie and
		// variante filters match, and the equipe is not absent.
		for (PuceResult puceResult : puceResultVector) {
			
			// This etape
			if ( puceResult.getEtape() == _etape ) {
				// In this parcours
				if ( puceResult.getParcours().hasSameNameAs(parcoursForEtape)) {
					// With an equipe
					if ( puceResult.getEquipe() != null ) {
						// All equipe or specified categorie
						boolean categoryMatch = !isSpecificCategorie || puceResult.getEquipe().getCategorie() == _categorie;
						// No variante or only specified variante equipe 
						boolean varianteMatch = _variante == null || _variante.existsEquipe(puceResult.getEquipe());
						
						if ( categoryMatch && varianteMatch) {
							// Skip absent equipe
							if ( ! puceResult.getEquipe().isAbsent() ) {
								data.add(_createResult(puceResult));	
							}
						} 
					}
				}
			}
		}
		return data;
	}

	/**
	 * Sort "result" from points (decreasing) then time (increasing) <br>
	 * 
	 * @param data the data to sort
	 */
	private void _sortEquipesFromPointsThenTime(List<EtapePuceResult> data) {
		// The comparator sorts by points, decreasing, then by time, increasing.
		data.sort(new RankingComparator());
	}

	/**
	 * Create the EtapePuceResult for the puceResult
	 * 
	 * @param puceResult - the puceResult
	 * @return the etapePuceResult
	 */
	private EtapePuceResult _createResult(PuceResult puceResult) {

		String puceId = puceResult.getPuce().getId();

		// Penalties are looked up by the etape's parcours, this etape and the puce id, so each
		// puce gets its own sanction.
		Parcours parcours = _raid.getParcoursFromEtape(_etape);

		// Retrieve individual penalites
		int individualPointPenalty = _raid.getPenaliteVector().getSanctionPoints(parcours, _etape, puceId);
		int individualTimePenalty = _raid.getPenaliteVector().getSanctionTimeInS(parcours, _etape, puceId);

		return new EtapePuceResult(puceResult, individualPointPenalty, individualTimePenalty, _raid.withTeammates());

	}

}
