/*
 * Computes and holds the ranking of one course, optionally limited to one category. The
 * constructor builds the column headers and tooltips, then turns the raid's chip readings into
 * per-team results: it filters them, applies penalties, sorts, moves unclassified teams to the
 * end, optionally keeps one result per bib, and assigns ranks. The ranked list is then exposed as
 * an Object table, through getTableRowData, or as HTML through ParcoursHtmlHelper. The table
 * layout is seven fixed columns, followed by three columns per stage when stages are shown.
 */
package fr.ixvetec.result.parcours;

import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.ParcoursVisualizationLevel;
import fr.ixvetec.result.data.EquipeHelper;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Results of a Parcours.
 * The class is responsible for calculating and storing the results.
 */
public final class ParcoursResult {
    /**
     * Width of each stage's column group: name, points and time.
     */
    private static final int ETAPE_COLUMN_COUNT = 3;

    private final Raid _raid;
    private final Parcours _parcours;
    private final Categorie _categorie;
    private final PuceParcoursResultVector _tableRowData;
    private final String[] _tableColumnsHeaders;
    private final String[] _columnTooltips;
    /**
     * Filled once, by the constructor's call to _createEquipeResultsFromPuceResults, and kept for
     * the object's lifetime.
     */
    private final List<EtapePuceResult> _etapePuceResults = new ArrayList<>();

    public ParcoursResult(Raid raid,
                          Parcours parcours,
                          Categorie categorie,
                          ParcoursVisualizationLevel visualizationType,
                          boolean useWorstEquipePuce,
                          boolean useCumulativePenalites) {
        _raid = raid;
        _categorie = categorie;
        _parcours = parcours;
        // Headers must exist before the rows are built, because getTableRowData sizes each row
        // from the header count.
        String[][] columnHeaders = _createTableColumnHeaders(visualizationType);
        _tableColumnsHeaders = columnHeaders[0];
        _columnTooltips = columnHeaders[1];
        _tableRowData = _createTableRowData(useWorstEquipePuce, useCumulativePenalites);
    }


    public Raid getRaid(){
        return _raid;
    }

    public Parcours getParcours() {
        return _parcours;
    }

    public Categorie getCategorie() {
        return _categorie;
    }

    public String[] getTableColumnHeaders() {
        return _tableColumnsHeaders;
    }

    public String[] getTableColumnTooltips() {
        return _columnTooltips;
    }

    /**
     * Turns the ranked results into rows as wide as the headers. Stage cells are only filled when
     * the headers include stage columns.
     */
    public Object[][] getTableRowData() {
        List<PuceParcoursResult> equipeResults = _tableRowData.getPuceParcoursResults();
        Object[][] data = new Object[equipeResults.size()][_tableColumnsHeaders.length];

        for (int i = 0; i < equipeResults.size(); i++) {

            PuceParcoursResult equipeResult = equipeResults.get(i);

            // An unclassified team keeps rank -1, because ranking skips it, so it is shown as NC.
            if (equipeResult.getRank() == -1) {
                data[i][0] = "NC";
            } else {
                data[i][0] = equipeResult.getRank();
            }

            data[i][1] = equipeResult.getEquipe().getBib();
            data[i][2] = equipeResult.getPuceId();
            if(_raid.withTeammates()){
                data[i][3] = equipeResult.getEquipe().getEquipierNames();
            } else {
                data[i][3] = equipeResult.getEquipe().getName();
            }
            data[i][4] = equipeResult.getEquipe().getCategorie().getShortName();
            data[i][5] = equipeResult.getTotalPoints();
            data[i][6] = DateTimeUtils.millisecondsToString(equipeResult.getTotalTime());

            // The stage columns start at index 7, which equals ETAPE_COLUMN_COUNT * 2 + 1 and is
            // also the number of fixed columns. If the fixed columns change, this start index must
            // change with them. With 2 stages there are 13 headers: j=7 maps to stage 0 and j=10
            // to stage 1. Without stage headers, length 7 stops the loop at once.
            for (int j = ETAPE_COLUMN_COUNT * 2 + 1; j < _tableColumnsHeaders.length; j += ETAPE_COLUMN_COUNT) {
                int etapeIndex = (j - (ETAPE_COLUMN_COUNT * 2 + 1)) / ETAPE_COLUMN_COUNT;
                data[i][j] = equipeResult.getEtapeName(etapeIndex);
                data[i][j + 1] = equipeResult.getEtapePoints(etapeIndex);
                data[i][j + 2] = equipeResult.getEtapeTemps(etapeIndex);
            }
        }

        return data;
    }

    public String getTableColumnHeadersAsHtml() {
        return ParcoursHtmlHelper.getTableColumnHeaders(_parcours);
    }

    public String getDataAsHtml() {
        return ParcoursHtmlHelper.getTableRowData(_parcours, _tableRowData, _raid.withTeammates());
    }

    /**
     * Puts all non classified (NC) teams at the end of the list.
     */
    @VisibleForTesting
    static void _moveNonClassifiedEquipesAtTheEnd(PuceParcoursResultVector equipeResultsVector) {
        // Walks the list exactly size times. index points at the next entry not yet checked. An
        // unclassified entry is taken out and appended at the end, so the size stays the same and
        // index does not move. Example: [NC a, b, NC c] becomes [b, c, a], then [b, a, c].
        // Classified entries keep their order, and so do unclassified ones.
        List<PuceParcoursResult> equipeResults = equipeResultsVector.getPuceParcoursResults();
        int index = 0;
        for (int i = 0; i < equipeResults.size(); i++) {
            if (equipeResults.get(index).getRank() < 0) {
                equipeResults.add(equipeResults.remove(index));
            } else {
                index++;
            }
        }
    }

    /**
     * Ranks the classified teams.
     *
     * @param equipeResultsVector The list of teams.
     */
    @VisibleForTesting
    static void _rankClassifiedEquipes(PuceParcoursResultVector equipeResultsVector) {
        // Rank is list position plus one, so it relies on the list being sorted with unclassified
        // entries already at the end, which gives ranks 1..n. Tied entries still get distinct
        // consecutive ranks. Unclassified entries keep -1.
        List<PuceParcoursResult> equipeResult = equipeResultsVector.getPuceParcoursResults();

        for (int i = 0; i < equipeResult.size(); i++) {
            if (equipeResult.get(i).getRank() > -1) {

                equipeResult.get(i).setRank(i + 1);
            }
        }
    }

    /**
     * Returns two arrays of equal length, headers at [0] and tooltips at [1], aligned by index.
     */
    private String[][] _createTableColumnHeaders(ParcoursVisualizationLevel visualizationType) {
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

        columnHeaders.add(L10n.getString("table_header.column.points.title"));
        columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));

        columnHeaders.add(L10n.getString("table_header.column.temps.title"));
        columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));

        // Stage columns are added only for the AVEC_ETAPE level and a non-null course. Any other
        // level gives exactly seven columns.
        if (visualizationType == ParcoursVisualizationLevel.AVEC_ETAPE
                && _parcours != null) {
            // i steps by 3 up to 3 × stage count, so the body runs once per stage. For example, 4
            // stages give 12 extra columns.
            for (int i = 0; i < ETAPE_COLUMN_COUNT * _parcours.getEtapeVector().size(); i += ETAPE_COLUMN_COUNT) {
                columnHeaders.add(L10n.getString("table_header.column.etape.title"));
                columnTooltips.add(L10n.getString("table_header.column.etape.tooltip"));

                columnHeaders.add(L10n.getString("table_header.column.points.title"));
                columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));

                columnHeaders.add(L10n.getString("table_header.column.temps.title"));
                columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));
            }
        }

        return new String[][]{columnHeaders.toArray(new String[0]), columnTooltips.toArray(new String[0])};
    }

    /**
     * The order of steps matters. Sorting puts the best result first, so the one-per-bib filter,
     * which keeps the last occurrence, keeps the worst. Ranking comes last so that entries the
     * filter removes leave no gaps in the numbers.
     */
    private PuceParcoursResultVector _createTableRowData(boolean useWorstEquipePuce, boolean useCumulativePenalites) {
        PuceParcoursResultVector equipeResults = _createEquipeResultsFromPuceResults(useCumulativePenalites);
        _sortEquipesFromPointsThenTime(equipeResults);
        _moveNonClassifiedEquipesAtTheEnd(equipeResults);

        if (useWorstEquipePuce) {
            _keepOnlyWorstResultForEquipe(equipeResults);
        }

        _rankClassifiedEquipes(equipeResults);

        return equipeResults;
    }

    private PuceParcoursResultVector _createEquipeResultsFromPuceResults(boolean useCumulativePenalites) {
        PuceParcoursResultVector equipeResults = new PuceParcoursResultVector();

        // When the given category is not one of the raid's categories, it is treated as covering
        // all categories and no category filter is applied.
        boolean isAllCategories = !_raid.getCategorieVector().getCategorieVector().contains(_categorie);

        List<PuceResult> puceResults = _raid.getPuceResultVector().getPuceResultVector();
        boolean withTeammates = _raid.withTeammates();
        for (PuceResult puceResult : puceResults) {

            if(puceResult.getEquipe().isAbsent()) {
                continue;
            }

            Parcours parcours = puceResult.getParcours();

            // Courses are matched by name, not by identity. Penalties are looked up with the
            // reading's own course, stage and chip id.
            if (_parcours.hasSameNameAs(parcours)) {
                Etape etape = puceResult.getEtape();
                String equipePuceId = puceResult.getPuce().getId();
                int sanctionPoints = _raid.getPenaliteVector().getSanctionPoints(parcours, etape, equipePuceId);
                int sanctionTimeInS = _raid.getPenaliteVector().getSanctionTimeInS(parcours, etape, equipePuceId);

                // The category check compares references. A team only matches when it holds this
                // exact Categorie object.
                if (isAllCategories || puceResult.getEquipe().getCategorie() == _categorie) {
                    EtapePuceResult etapeResult = new EtapePuceResult(puceResult, sanctionPoints, sanctionTimeInS, withTeammates);
                    _etapePuceResults.add(etapeResult);
                }
            }
        }

        // With cumulative penalties, each team's checkpoint penalties from all of its stage
        // results are summed. Every one of its stage results is then recalculated with that
        // team-wide total, instead of only its own stage's penalty.
        if (useCumulativePenalites) {
            // Accumulate all the penalties from the EtapePuceResult for each team.
            Map<String, List<EtapePuceResult>> equipes = EquipeHelper.groupByEquipes(_etapePuceResults);

            for (Map.Entry<String, List<EtapePuceResult>> equipe : equipes.entrySet()) {
                List<EtapePuceResult> results = equipe.getValue();
                long penalitesTimeInS = 0L;
                int penalitesPoints = 0;
                for (EtapePuceResult result : results) {
                    penalitesTimeInS += result.getBaliseMalusTimeInS();
                    penalitesPoints += result.getBaliseMalusPoints();
                }

                for (EtapePuceResult result : results) {
                    result.recalculateTotalResults(penalitesTimeInS, penalitesPoints);
                }
            }
        }

        // Add to the output object
        for (EtapePuceResult etapeResult : _etapePuceResults) {

            // Results are merged per chip id, so each chip yields one row that accumulates all of
            // its stage results.
            equipeResults.addResult(etapeResult, etapeResult.getPuceResult());
        }

        return equipeResults;
    }

    /**
     * Sorts the teams by most points, then by most etapes, then by least time.
     */
    private static void _sortEquipesFromPointsThenTime(PuceParcoursResultVector equipeResults) {
        // Order comes from PuceParcoursResult's compareTo: more points first, then more completed
        // stages, then less time.
        equipeResults.sort();
    }

    /**
     * For each bib, keeps only the last (worst ranked) result.
     */
    private static void _keepOnlyWorstResultForEquipe(PuceParcoursResultVector equipeResults) {
        // Relies on the list being sorted, so the entry kept for each bib, which is its last
        // occurrence, is its lowest-placed one.
        equipeResults.keepOnlyWorstResultForEquipe();
    }
}
