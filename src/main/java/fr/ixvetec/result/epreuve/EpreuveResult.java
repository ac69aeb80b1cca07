/*
 * Builds the result table for one epreuve: column titles with tooltips, plus one row per chip
 * result that matches the etape, category and variante. The constructor does all the work once. It
 * builds the headers, gathers the matching PuceResult entries from the raid and can pool each
 * team's balise penalties. It then sorts the rows, moves non-classified teams to the end, can keep
 * one row per team, and assigns ranks. The getters only return the stored data, and
 * getTableRowData lays the rows out into an Object grid as wide as the header list.
 */
package fr.ixvetec.result.epreuve;

import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.EpreuveVisualizationLevel;
import fr.ixvetec.result.RankingComparator;
import fr.ixvetec.result.ResultCalculationTraits;
import fr.ixvetec.result.data.EquipeHelper;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

public final class EpreuveResult implements ResultCalculationTraits {

	private final Raid _raid;

	private final Categorie _categorie;

	private final Etape _etape;
	private final ParcoursVariante _variante;

	private final Epreuve _epreuve;

	private final List<EtapePuceResult> _tableRowData;
	private final EpreuveVisualizationLevel _visualizationLevel;
	private final String[] _tableColumnsHeaders;
	private final String[] _columnTooltips;

	/**
	 * Leaves every field null, so the getters return null and getTableRowData cannot run on an
	 * instance built this way.
	 */
	@VisibleForTesting
	EpreuveResult() {
		_raid = null;
		_epreuve = null;
		_etape = null;
		_variante = null;
		_categorie = null;
		_visualizationLevel = null;
		_tableColumnsHeaders = null;
		_columnTooltips = null;
		_tableRowData = null;
	}

	public EpreuveResult(Raid raid, Epreuve epreuve, Etape etape, ParcoursVariante variante, Categorie categorie, EpreuveVisualizationLevel visualizationLevel, boolean useWorstEquipePuce,
						 boolean useCumulativePenalites) {

		_raid = raid;

		_epreuve = epreuve;

		_etape = etape;
		_variante = variante;

		_categorie = categorie;

		_visualizationLevel = visualizationLevel;

		// Must run after _epreuve is assigned, because the per-balise columns read it; if moved
		// above that assignment, detailed views would lose those columns. Index 0 holds the titles
		// and index 1 the tooltips, always of equal length.
		String[][] columnHeaders = _createTableColumnsHeaders(visualizationLevel);
		_tableColumnsHeaders = columnHeaders[0];
		_columnTooltips = columnHeaders[1];

		// With no epreuve the table has no rows, but the 15 fixed header columns are still
		// present.
		if (epreuve != null) {
			_tableRowData = _createTableRowData(useWorstEquipePuce, useCumulativePenalites);
		} else {
			_tableRowData = new ArrayList<>();
		}
	}

	public Raid getRaid() {
		return _raid;
	}

	public Etape getEtape() {
		return _etape;
	}

	public Epreuve getEpreuve() {
		return _epreuve;
	}

	public Categorie getCategorie() {
		return _categorie;
	}

	public String[] getTableColumnHeaders() {
		return _tableColumnsHeaders;
	}

	public Object[][] getTableRowData() {
		int headerSize = _tableColumnsHeaders.length;

		// Each row is as wide as the header list. With 5 balises that is 15 columns in SIMPLE and
		// 15 + 4 × 5 = 35 otherwise.
		Object[][] result = new Object[_tableRowData.size()][headerSize];

		for (int i = 0; i < _tableRowData.size(); i++) {
			List<Object> dataColumns = _tableRowData.get(i).getDataColumns(_epreuve, _visualizationLevel);
			// Cells after the last value that getDataColumns returns stay null. The list must not
			// be longer than the header count, or the copy throws ArrayIndexOutOfBoundsException.
			for (int j = 0; j < dataColumns.size(); j++) {
				result[i][j] = dataColumns.get(j);
			}
		}

		return result;
	}

	public String[] getTableColumnTooltips() {
		return _columnTooltips;
	}

	/**
	 * @param visualizationType le type d'affichage choisi
	 * @return L'entête du tableau pour l'affichage de l'épreuve (titres puis infobulles)
	 *
	 * Le tableau contient toujours les colonnes principales (rang, dossard, puce, équipe, catégorie,
	 * temps, points) et les colonnes de temps et pénalités globales.
	 * Hors affichage simple, quatre colonnes sont ajoutées pour chaque balise de l'épreuve.
	 */
	private String[][] _createTableColumnsHeaders(EpreuveVisualizationLevel visualizationType) {
		// Titles and tooltips are added in pairs, so an index in one list always matches the same
		// column in the other.
		List<String> columnHeaders = new ArrayList<>();
		List<String> columnTooltips = new ArrayList<>();

		// Colonnes principales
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


		// Colonne de temps et penalites "global"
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


		// The fixed columns come to 15 (7 main plus 8 global). Each balise then adds 4 more, in
		// the order code, OK/PM, points, time, so the 4-column blocks follow the epreuve's balise
		// order.
		if (visualizationType != EpreuveVisualizationLevel.SIMPLE && _epreuve != null) {
			// Colonnes pour le detail des balises
			// Code, OK/PM, points et temps
			for (int j = 0; j < _epreuve.getBaliseVector().getSize(); j++) {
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

		return new String[][] {
				columnHeaders.toArray(new String[0]),
				columnTooltips.toArray(new String[0])
		};
	}

	private List<EtapePuceResult> _createTableRowData(boolean useWorstEquipePuce, boolean useCumulativePenalites) {
		// Steps run in a fixed order. Penalties are pooled before sorting so the order uses the
		// recalculated totals. Sorting comes before the non-classified teams are moved to the end.
		// Ranking runs last, after any rows are dropped, so it sees the final list.
		List<EtapePuceResult> data = _createResultsFromPuceResults();

		if (useCumulativePenalites) {
			// On cumul tous les malus de l'équipe (temps et points) sur tous les marquages
			Map<String, List<EtapePuceResult>> equipes = EquipeHelper.groupByEquipes(data);
			for (Map.Entry<String, List<EtapePuceResult>> equipe : equipes.entrySet()) {
				List<EtapePuceResult> results = equipe.getValue();

				// Example: a team with two rows whose balise malus is 60 s and 2 pts, then 30 s
				// and 1 pt, gets both rows recalculated with 90 s and 3 pts. Time is summed as a
				// long and points as an int.
				long penalitesTimeInS = 0;
				int penalitesPoints = 0;

				for (EtapePuceResult result : results) {
					penalitesTimeInS += result.getBaliseMalusTimeInS();
					penalitesPoints += result.getBaliseMalusPoints();
				}

				// The loop runs only after the full sum is known, so every row of the team gets
				// the same totals.
				for (EtapePuceResult result : results) {
					result.recalculateTotalResults(penalitesTimeInS, penalitesPoints);
				}
			}
		}

		_sortEquipesFromPointsThenTime(data);
		moveNonClassifiedEquipesAtTheEnd(data);

		// Runs after sorting and the non-classified move, so it works on the ordered list.
		if (useWorstEquipePuce) {
			keepOnlyWorstResultForEquipe(data);
		}

		rankClassifiedEquipes(data);
		return data;
	}

	/**
	 * Récupère les résultats de cette épreuve.
	 * - On restraint les PuceResult à la catégorie "_categorie" si éxisante;
	 * - On restreint les PuceResult à la variante "_variante" si existante;
	 * - On supprime les éventuels PuceResult des équipes absentes.
	 * @return une liste de résultats directement utilisable dans l'interface
	 */
	private List<EtapePuceResult> _createResultsFromPuceResults() {
		List<EtapePuceResult> data = new ArrayList<>();

		// A result is kept only if all of these hold: its parcours has the same name as this
		// etape's, its etape is the same object (reference equality), and it matches the category
		// and variante. Teams marked absent are dropped.
		List<PuceResult> puceResultVector = _raid.getPuceResultVector().getPuceResultVector();
		Parcours parcoursForEtape = _raid.getParcoursFromEtape(_etape);

		for (PuceResult puceResult : puceResultVector) {
			if (puceResult.getParcours().hasSameNameAs(parcoursForEtape)) {
				if (puceResult.getEtape() == _etape) {
					// If _categorie is not one of the raid's categories (null, for example), every
					// team passes. Otherwise the team's category must be that same object.
					boolean categoryMatch = !_raid.getCategorieVector().getCategorieVector().contains(_categorie)
						|| puceResult.getEquipe().getCategorie() == _categorie;

					// A null variante accepts every team.
					boolean varianteMatch = _variante == null
						|| _variante.existsEquipe(puceResult.getEquipe());

					if (categoryMatch && varianteMatch && !puceResult.getEquipe().isAbsent()) {
						// Each kept result is turned into a row with its sanction penalties
						// already looked up.
						data.add(_createPuceEtapeResultFromPuceResult(puceResult));
					}
				}
			}
		}

		return data;
	}

	/**
	 * Trie les résultats avec RankingComparator.
	 */
	private void _sortEquipesFromPointsThenTime(List<EtapePuceResult> data) {
		data.sort(new RankingComparator());
	}

	/**
	 * Crée une ligne de résultats directement utilisable depuis un objet PuceResult
	 */
	private EtapePuceResult _createPuceEtapeResultFromPuceResult(PuceResult puceResult) {
		String puceId = puceResult.getPuce().getId();
		// The parcours is looked up again for each row. It is the same etape lookup used by the
		// filter above.
		Parcours parcours = _raid.getParcoursFromEtape(_etape);

		// Sanctions are keyed by parcours, etape and chip id, so two chips of one team each get
		// their own sanction values.
		int sanctionPointPenalty = _raid.getPenaliteVector().getSanctionPoints(parcours, _etape, puceId);
		int sanctionTimePenalty = _raid.getPenaliteVector().getSanctionTimeInS(parcours, _etape, puceId);

		// The raid's withTeammates flag is passed through unchanged.
		return new EtapePuceResult(puceResult, sanctionPointPenalty, sanctionTimePenalty, _raid.withTeammates());
	}
}
