/*
 * Serves the ranked results of one epreuve to a Swing table and exports them as CSV lines, printed
 * pages and HTML. The constructor takes headers, tooltips and row arrays from the EpreuveResult,
 * sorts the classified rows and ranks them; every other method then reads that same _data array,
 * which setValueAt can change in place. getValueAt blanks zero values, and both the CSV export and
 * the HTML built from a JTable go through it, whereas print reads _data directly. getHeaderAsHtml
 * opens the HTML table that either getDataAsHtml method closes, so the header must be emitted
 * first.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.epreuve.EpreuveResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

/**
 * Rows are Object arrays indexed by column: column 2 holds a puce id, column 3 the team text with
 * names separated by newlines, and columns 5 and 6 are the keys handed to RankingComparator.
 */
final class EpreuveTableModel extends TableModelWithHeaderTooltips implements Printable {

    /**
     * Number of columns the HTML methods walk, 0 to 6, of which column 2 is always left out;
     * EtapeTableModel reuses this value.
     */
    public static final int HEADER_COLUMN_COUNT = 7;

    /**
     * Row data from the result, sorted in place by the constructor; being transient, it is left
     * out when the model is serialized.
     */
    private final transient Object[][] _data;
    /**
     * Kept for the title lines of the printout and for finding each team's members in the HTML.
     */
    private final transient EpreuveResult _epreuveResult;

    /**
     * Set the column headers and tooltip column
     */
    EpreuveTableModel(final EpreuveResult epreuveResult) {

        super(epreuveResult.getTableColumnHeaders(), epreuveResult.getTableColumnTooltips());
        _epreuveResult = epreuveResult;

        _data = epreuveResult.getTableRowData();

        // Rank classified Equipes
        final int index = RankingComparator.getIndexOfFirstNotClassified(_data);
        // The sort covers rows 0 to index - 1 only, so rows from the first not-classified one
        // onward keep the order the result gave them.
        Arrays.sort(_data, 0, index, new RankingComparator(5, 6));
        // Gets the same index and runs on the rows in their newly sorted order, so it must stay
        // after the sort.
        RankingComparator.rankClassifiedEquipes(_data, index);
    }

    /**
     * @return The total row count
     */
    @Override
    public int getRowCount() {
        return _data.length;
    }

    /**
     * @return Return the value at provided row and column indexes
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {

        // A row index past the end yields an empty string instead of an exception.
        if (rowIndex < getRowCount()) {
            // Values are compared by their string form, so an Integer 0, the String "0" and the
            // text 0:00:00 all show as empty cells.
            if ("0".equals("" + _data[rowIndex][columnIndex]) || "0:00:00".equals("" + _data[rowIndex][columnIndex])) {
                return "";
            }
            return _data[rowIndex][columnIndex];
        } else {
            return "";
        }
    }

    /**
     * Takes the class of row 0's displayed value; for an empty table, or a zero blanked in row 0,
     * that value is the empty string, so the column reports String.
     */
    @Override
    public Class<?> getColumnClass(final int c) {
        return getValueAt(0, c).getClass();
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        // Writes into the shared _data array that the CSV, print and HTML output all read, then
        // notifies listeners so views refresh that cell.
        _data[rowIndex][columnIndex] = value;
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * @return The table content as array of strings, one for each row
     */
    @Override
    public String[] generateDataAsCsv() {
        final List<String> csvText = new ArrayList<>();
        for (int i = 0; i < getRowCount(); i++) {
            // each name of the team column is written on its own line
            final int equipeColumn = 3;
            // A row whose column 3 reads "Ann\nBob" becomes two CSV lines that repeat every other
            // field, one with Ann and one with Bob; an empty team field still splits into one
            // empty name, so the row is kept.
            final String content = getValueAt(i, equipeColumn).toString();
            final String[] names = content.split("\n");
            for (final String name : names) {
                // Column 0 is written as is, every later field goes through quoteCsvField, and
                // fields are joined with semicolons.
                final StringBuilder csvRow = new StringBuilder(getValueAt(i, 0).toString());
                for (int k = 1; k < getColumnCount(); k++) {
                    if (k == equipeColumn) {
                        csvRow.append(";").append(quoteCsvField(name));
                    } else {
                        csvRow.append(";").append(quoteCsvField(getValueAt(i, k)));
                    }
                }
                csvText.add(csvRow.toString());
            }
        }
        return csvText.toArray(new String[0]);
    }

    /**
     * Lays out the rows at one 10-point line each, fitting pageHeight / fontSize lines on every
     * page; the first page gives up its top lines to the title block.
     */
    @Override
    public int print(
            final Graphics graphics, final PageFormat pageFormat, final int pageIndex) {

        final int xMargin = (int) pageFormat.getImageableX();
        final int yMargin = (int) pageFormat.getImageableY();
        // Eight points are kept off the bottom of the imageable area for the page-number footer.
        final int pageHeight = (int) pageFormat.getImageableHeight() - 8;
        final int fontSize = 10;
        // The five title lines and the blank line after them, drawn on the first page only.
        final int headerNumberOfLine = 6;
        final int totalNumberOfLines = _data.length + headerNumberOfLine;
        final int maxLinesPerPage = pageHeight / fontSize;
        // Example: an imageable height of 648 gives a pageHeight of 640 and 64 lines per page. 100
        // rows plus 6 header lines make 106 lines, and 106 / 64 truncates to 1, so there are 2
        // pages.
        final int totalNumberOfPages = (int) ((double) totalNumberOfLines / maxLinesPerPage) + 1;

        // Continuing the example above, page 0 prints rows 0 to 57 under the title and page 1
        // prints rows 58 to 99; any page index past the count returns NO_SUCH_PAGE, which tells
        // the print system to stop.
        if (pageIndex < totalNumberOfPages) {
            // properly compute current interval of row to display on the current page
            final int start = Math.max(0, (pageIndex * maxLinesPerPage) - headerNumberOfLine);
            // The first page holds maxLinesPerPage - headerNumberOfLine rows, the others a full page.
            final int end = Math.min((pageIndex + 1) * maxLinesPerPage - headerNumberOfLine - 1, _data.length - 1);

            graphics.setColor(Color.BLACK);
            int yPosition = yMargin;
            graphics.setFont(new Font("Serif", Font.PLAIN, fontSize));
            // drawString places text by its baseline, so the first line sits one font height below
            // the top margin.
            yPosition += fontSize;

            if (pageIndex == 0) {
                graphics.drawString(
                        _epreuveResult.getRaid().getRaidName(),
                        xMargin,
                        yPosition
                );
                yPosition += fontSize;
                graphics.drawString(
                        L10n.getString("parcours_semicolon")
                                + " "
                                + _epreuveResult.getRaid()
                                .getParcoursFromEpreuve(_epreuveResult.getEpreuve())
                                .getName(),
                        xMargin,
                        yPosition
                );
                yPosition += fontSize;
                graphics.drawString(
                        L10n.getString("etape_semicolon")
                                + " "
                                + _epreuveResult.getEtape().getName(),
                        xMargin,
                        yPosition
                );
                yPosition += fontSize;
                graphics.drawString(
                        L10n.getString("epreuve_semicolon")
                                + " "
                                + _epreuveResult.getEpreuve().getName(),
                        xMargin,
                        yPosition
                );
                yPosition += fontSize;
                graphics.drawString(
                        L10n.getString("categorie_semicolon")
                                + " "
                                + _epreuveResult.getCategorie().getLongName(),
                        xMargin,
                        yPosition
                );
                // The extra font height leaves the blank sixth header line counted in
                // headerNumberOfLine.
                yPosition += fontSize * 2;
            }

            for (int i = start; i < end + 1; i++) {
                final Object[] datum = _data[i];
                // Only columns 0 and 3 are printed, and they are read from _data itself, so zero
                // values are not blanked as in getValueAt.
                graphics.drawString((datum[0] + "  " + datum[3]),
                        xMargin,
                        yPosition);
                yPosition += fontSize;
            }
            // Footer with page number
            graphics.setFont(new Font("Serif", Font.PLAIN, 8));
            // The footer baseline sits five points into the eight-point strip reserved below
            // pageHeight.
            graphics.drawString(
                    "Page " + (pageIndex + 1) + " / " + totalNumberOfPages,
                    xMargin,
                    yMargin + pageHeight + fontSize / 2
            );
            return Printable.PAGE_EXISTS;
        } else {
            return Printable.NO_SUCH_PAGE;
        }
    }

    /**
     * Opens a bordered, centred table and its bold header row with the names of columns 0 to 6
     * except column 2; the table is left open for a getDataAsHtml method to close.
     */
    String getHeaderAsHtml() {
        final StringBuilder text = new StringBuilder("<table " +
                "style='border: 1px solid #000;margin-right:auto;margin-left:auto;'>" +
                "<tr style='font-weight: bold;;text-align:center'>");
        for (int i = 0; i < HEADER_COLUMN_COUNT; i++) {
            if (i != 2) {
                text.append("<td style=").append("background-color:#000;color:#FFF;padding:5px 3px 5px 3px;")
                        .append(">").append(getColumnName(i)).append("</td>");
            }
        }
        text.append("</tr>");
        return text.toString();
    }

    /**
     * Follows the table's view order by mapping each view index through convertRowIndexToModel,
     * stripes rows white and light grey, puts column 0 in a green cell and leaves out column 2,
     * then closes the table. With fewer than 25 rows it appends line breaks to make up the
     * difference, so 20 rows get 5 breaks.
     */
    String getDataAsHtml(final JTable table) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < getRowCount(); i++) {
            text.append("<tr style='");
            if (i % 2 == 0) {
                text.append("background-color:#FFF;");
            } else {
                text.append("background-color:#EAEAEA;");
            }
            text.append("text-align:center'>");
            text.append("<td style='").append("background-color:#008000;").append("color:#FFF;").append("'>")
                    .append(getValueAt(table.convertRowIndexToModel(i), 0))
                    .append("</td>");
            for (int j = 1; j < HEADER_COLUMN_COUNT; j++) {
                if (j != 2) {
                    text.append("<td>")
                            .append(getValueAt(table.convertRowIndexToModel(i), j))
                            .append("</td>");
                }
            }
            text.append("</tr>");
        }
        text.append("</table>");
        if (getRowCount() < 25) {
            text.append("<br>".repeat(25 - getRowCount()));
        }
        return text.toString();
    }

    /**
     * Like getDataAsHtml(JTable) but stops after maxLine rows, adds no padding and gives column 0
     * no green cell; the team cell shows column 3 in bold followed by each member of that team on
     * its own line.
     */
    String getDataAsHtml(final JTable table, final int maxLine) {
        final StringBuilder html = new StringBuilder();
        // The smaller of the row count and maxLine; a maxLine of zero or less writes only the
        // closing tag.
        final int nbLines = getRowCount() < maxLine ? getRowCount() : maxLine;
        for (int i = 0; i < nbLines; i++) {
            html.append("<tr style=");
            if (i % 2 == 0) {
                html.append("background-color:#FFF;");
            } else {
                html.append("background-color:#EAEAEA;");
            }
            html.append(" align=center>");
            for (int j = 0; j < HEADER_COLUMN_COUNT; j++) {
                if (j != 2) {
                    if (j == 3) {
                        // The puce id of column 2 is cast to String and is the key for finding the
                        // parcours, then its variante, then the team among that variante's
                        // equipes.
                        final String puceId = (String) getValueAt(table.convertRowIndexToModel(i), 2);
                        final ParcoursVariante variante = _epreuveResult.getRaid()
                                .getParcoursFromIdPuce(puceId)
                                .getVarianteFromPuceId(puceId);
                        final Equipe equipe = variante.getEquipeVector().getEquipeFromPuceId(puceId);
                        html.append("<td><b>")
                                .append(getValueAt(table.convertRowIndexToModel(i), j))
                                .append("</b>");
                        // Checked only when the JVM runs with assertions enabled.
                        assert (equipe != null);
                        final List<Equipier> equipierVector = equipe.getEquipierVector().getEquipierVector();
                        for (final Equipier equipier : equipierVector) {
                            html.append("<br>").append(equipier.toString());
                        }
                        html.append("</td>");
                    } else {
                        html.append("<td>")
                                .append(getValueAt(table.convertRowIndexToModel(i), j))
                                .append("</td>");
                    }
                }
            }
            html.append("</tr>");
        }
        html.append("</table>");
        return html.toString();
    }

}
