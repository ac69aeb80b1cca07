/*
 * Renders a course's results as HTML table rows for export or display. getTableColumnHeaders
 * builds one header row, and getTableRowData builds one row per team result in list order. The two
 * must produce the same column layout: six fixed columns (rank, bib, team, category, points,
 * time), then a name/points/time triple for each stage of the course.
 */
package fr.ixvetec.result.parcours;

import fr.ixvetec.L10n;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;
import java.util.Vector;

final class ParcoursHtmlHelper {
    static String getTableColumnHeaders(final Parcours parcours) {
        StringBuilder html = new StringBuilder();
        // The six fixed header cells share one black header style and must stay in the same order
        // as the fixed cells written by getTableRowData.
        html.append("<tr align=center style='font-weight: bold;text-align:center'>")
                .append("<td style=" + "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;" + ">").append(L10n.getString("table_header.column.rank.title")).append("</td>")
                .append("<td style=" + "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;" + ">").append(L10n.getString("table_header.column.dossard.title")).append("</td>")
                .append("<td style=" + "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;" + ">").append(L10n.getString("table_header.column.equipe.title")).append("</td>")
                .append("<td style=" + "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;" + ">").append(L10n.getString("table_header.column.categorie.title")).append("</td>")
                .append("<td style=" + "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;" + ">").append(L10n.getString("table_header.column.points.title")).append("</td>")
                .append("<td style=" + "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;" + ">").append(L10n.getString("table_header.column.temps.title")).append("</td>");

        // With a null course only the six fixed headers are produced, so the row builder would
        // have no stage columns to match.
        if (parcours != null) {

            // Adds one triple of headers per stage. With 3 stages this adds 9 cells, for 15 in
            // total, which is the width of each data row.
            for (int i = 0; i < parcours.getEtapeVector().size(); i++) {
                html.append("<td style=").append("background-color:#000;color:#FFF;padding:5px 3px 5px 3px;").append(">").append(L10n.getString("table_header.column.etape.title")).append("</td>");
                html.append("<td style=").append("background-color:#000;color:#FFF;padding:5px 3px 5px 3px;").append(">").append(L10n.getString("table_header.column.points.title")).append("</td>");
                html.append("<td style=").append("background-color:#000;color:#FFF;padding:5px 3px 5px 3px;").append(">").append(L10n.getString("table_header.column.temps.title")).append("</td>");
            }
        }

        html.append("</tr>");
        return html.toString();
    }

    /**
     * Expects resultVector to be sorted and ranked already, because rows are written in list order
     * and the rank is printed as stored. The enabledDisplayTeammate flag picks which team label is
     * printed.
     */
    static String getTableRowData(final Parcours parcours, final PuceParcoursResultVector resultVector, boolean enabledDisplayTeammate) {
        StringBuilder html = new StringBuilder();

        List<PuceParcoursResult> results = resultVector.getPuceParcoursResults();
        for (int i = 0; i < results.size(); i++) {
            html.append("<tr style=");
            // Even rows are white and odd rows light grey, which gives striped rows.
            if (i % 2 == 0) {
                html.append("background-color:#FFF;");
            } else {
                html.append("background-color:#EAEAEA;");
            }
            html.append(" align=center>");


            PuceParcoursResult result = results.get(i);
            // Unclassified teams keep a negative rank and are shown as NC. Classified teams show
            // the number set by the ranking step.
            if (result.getRank() < 0) {
                html.append("<td style='").append("background-color:#008000;color:#FFF;").append("'>NC</td>");
            } else {
                html.append("<td style='").append("background-color:#008000;color:#FFF;").append("'>").append(result.getRank()).append("</td>");

            }
            html.append("<td>").append(result.getEquipe().getBib()).append("</td>");
            String equipe;

            // When teammates are enabled the cell lists the teammates' names. Otherwise it shows
            // the team's own name.
            if (enabledDisplayTeammate) {
                equipe = result.getEquipe().getEquipierNames();
            } else {
                equipe = result.getEquipe().getName();
            }
            html.append("<td>").append(equipe).append("</td>");
            html.append("<td>").append(result.getEquipe().getCategorie().getShortName()).append("</td>");
            html.append("<td>").append(result.getTotalPoints()).append("</td>");
            html.append("<td>").append(DateTimeUtils.millisecondsToString(result.getTotalTime())).append("</td>");

            // Stage names are taken from the course, not from the result, so every row names every
            // stage. For a stage the team has no result for, the points and time cells hold the
            // empty strings the result starts with.
            Vector<Etape> etapeVector = parcours.getEtapeVector();
            for (int j = 0; j < etapeVector.size(); j++) {
                Etape etape = etapeVector.get(j);
                html.append("<td>").append(etape.getName()).append("</td>");
                html.append("<td>").append(result.getEtapePoints(j)).append("</td>");
                html.append("<td>").append(result.getEtapeTemps(j)).append("</td>");
            }

            html.append("</tr>");
        }

        return html.toString();
    }
}
