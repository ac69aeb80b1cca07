package fr.ixvetec.result.etape;

import fr.ixvetec.L10n;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

final class EtapeHtmlHelper {


    /**
	 * @return L'entête du tableau pour créer la page html
	 */
	String getTableColumnHeaders() {
		// The six header cells must stay in the same order as the cells written by
		// getTableRowData: rank, bib, team, category, points, total time.
		return "<tr align=center style='font-weight: bold;'>" +
            "<td style=background-color:#000;color:#FFF;padding:5px 3px 5px 3px;>" + L10n.getString("table_header.column.rank.title") + "</td>" +
            "<td style=background-color:#000;color:#FFF;padding:5px 3px 5px 3px;>" + L10n.getString("table_header.column.dossard.title") + "</td>" +
			"<td style=background-color:#000;color:#FFF;padding:5px 3px 5px 3px;>" + L10n.getString("table_header.column.equipe.title") + "</td>" +
            "<td style=background-color:#000;color:#FFF;padding:5px 3px 5px 3px;>" + L10n.getString("table_header.column.categorie.title") + "</td>" +
            "<td style=background-color:#000;color:#FFF;padding:5px 3px 5px 3px;>" + L10n.getString("table_header.column.points.title") + "</td>" +
            "<td style=background-color:#000;color:#FFF;padding:5px 3px 5px 3px;>" + L10n.getString("table_header.column.temps_total") + "</td>" +
            "</tr>";
	}


	/**
	 * Traite la vue "simple" et y ajoute chaque ligne une à une
	 * Une ligne est composé de six colonnes, du rang à l'équipe avec les points et le temps pour la sélection
	 *
	 * @return une chaine html représentant les résultats de la vue "simple"
	 */
	String getTableRowData(List<EtapePuceResult> data) {
		StringBuilder html = new StringBuilder();

		for (int i = 0; i < data.size(); i++) {
			EtapePuceResult etapePuceResult = data.get(i);

			html.append("<tr style=");
			// Rows alternate white and light grey, starting with white at index 0.
			if (i % 2 == 0) {
                html.append("background-color:#FFF;");
            } else {
                html.append("background-color:#EAEAEA;");
            }
            html.append(" align=center>");

			// Récupère le rang
			if (etapePuceResult.getRank() == -1) {
				html.append("<td style='").append("background-color:#008000;color:#FFF;").append("'>NC</td>");
			} else {
				html.append("<td style='").append("background-color:#008000;color:#FFF;").append("'>").append(etapePuceResult.getRank()).append("</td>");
			}

			// Equipe bib
            html.append("<td>").append(etapePuceResult.getEquipeBib()).append("</td>");

			// Equipe nom
            html.append("<td>").append(etapePuceResult.getEquipeName()).append("</td>");

			// Equipe catégorie
			html.append("<td>").append(etapePuceResult.getEquipeCategorie()).append("</td>");

			// Total points
            html.append("<td>").append(etapePuceResult.getTotalPoints()).append("</td>");

			// Total temps
            html.append("<td>").append(DateTimeUtils.millisecondsToString(etapePuceResult.getTotalTimeInMs())).append("</td>");

			html.append("</tr>");
		}

		return html.toString();
	}
}
