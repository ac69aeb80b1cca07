/*
 * Table model for one parcours's results that keeps the row array from a ParcoursResult; the same
 * rows feed the Swing table, CSV export, HTML export and a compact printout. Cells whose text is
 * "0" or "0:00:00" read as empty everywhere. getHeaderAsHtml opens the HTML table and each
 * getDataAsHtml variant closes it, so they are called in that order, as HtmlWriter does. HTML
 * output drops column 2, which holds the puce id that the podium uses to find each team's members.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.parcours.ParcoursResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public final class ParcoursTableModel extends TableModelWithHeaderTooltips implements
    Printable
{
  /**
   * Rows indexed [row][col] as returned by getTableRowData; column 2 holds the puce id and column
   * 3 the team text.
   */
  private final transient Object[][] _data;
  /**
   * Kept for the print title and for looking up teams by puce id in the podium.
   */
  private final transient ParcoursResult _parcoursResult;

  public ParcoursTableModel(ParcoursResult parcoursResult)
  {
    super(parcoursResult.getTableColumnHeaders(),
          parcoursResult.getTableColumnTooltips());
    _parcoursResult = parcoursResult;
    _data = parcoursResult.getTableRowData();
  }

  @Override
  public int getRowCount()
  {
    return _data.length;
  }

  @Override
  public Object getValueAt(int row, int col)
  {
    // Rows past the end read as empty text instead of failing.
    if (row < getRowCount())
    {
      // Compares the text form, so Integer 0, the string "0" and the zero time "0:00:00" all show
      // blank.
      if ("0".equals("" + _data[row][col]) || "0:00:00".equals("" + _data[row][col]))
      {
        return "";
      }
      return _data[row][col];
    }
    return "";
  }

  @Override
  public Class<?> getColumnClass(int c)
  {
    // Uses row 0's shown value: with no rows, or a blanked zero in row 0, the column reports
    // String.
    return getValueAt(0, c).getClass();
  }

  @Override
  public void setValueAt(Object value, int row, int col)
  {
    // Writes into the shared row array, so later HTML, CSV and printing see the edited value.
    _data[row][col] = value;
    fireTableCellUpdated(row, col);
  }

  @Override
  public String[] generateDataAsCsv()
  {
    // One CSV line per name in column 3, split on newlines, with the other cells repeated: a team
    // cell "A\nB" gives two lines identical except for that field. Fields are joined with
    // semicolons.
    List<String> csvText = new ArrayList<>();
    for (int i = 0; i < getRowCount(); i++)
    {
      // Colonne avec les équipiers
      int equipeColumn = 3;
      String content = getValueAt(i, equipeColumn).toString();
      String[] names = content.split("\n");
      for (String name : names)
      {
        // Column 0 opens the line and is not passed through quoteCsvField.
        StringBuilder csvRow = new StringBuilder(getValueAt(i, 0).toString());
        for (int k = 1; k < getColumnCount(); k++)
        {
          if (k == equipeColumn)
          {
            csvRow.append(";").append(quoteCsvField(name));
          }
          else
          {
            csvRow.append(";").append(quoteCsvField(getValueAt(i, k)));
          }
        }
        csvText.add(csvRow.toString());
      }
    }
    return csvText.toArray(new String[0]);
  }

  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
  {
    int xMargin = (int) pageFormat.getImageableX();// le x de départ du cadre
    int yMargin = (int) pageFormat.getImageableY();// le y de départ du cadre
    int pageHeight = (int) pageFormat.getImageableHeight() - 8;// la hauteur imprimable en laissant une marge en bas de page
    int fontSize = 10;
    // 3 = les trois lignes d'en-têtes (retirées du nombre de lignes par page)
    int headerNumberOfLine = 3;
    int totalNumberOfLines = _data.length + headerNumberOfLine;
    // Each text line takes fontSize points, so 720 printable points give 72 lines per page.
    int maxLinesPerPage = pageHeight / fontSize;
    // Example: 100 rows plus 3 header lines is 103 lines; 103 / 72 truncates to 1, plus 1 gives 2
    // pages.
    int totalNumberOfPages = (int) ((double) totalNumberOfLines / maxLinesPerPage) + 1;

    // With 72 lines per page and 100 rows, page 0 prints rows 0 to 68 because the 3 header lines
    // take room, and page 1 prints rows 69 to 99, its end clamped to the last row.
    if (pageIndex < totalNumberOfPages)//il reste des pages à imprimer
    {
      //ce qui donne la premiére ligne de la page
      int start = Math.max(0, pageIndex * maxLinesPerPage - headerNumberOfLine);
      //ce qui donne la derniére ligne de la page, qui ne sera pas toujours maxLinesPerPage
      int end = Math.min((pageIndex + 1) * maxLinesPerPage - headerNumberOfLine - 1, _data.length - 1);
      graphics.setColor(Color.BLACK);
      int yPosition = yMargin;

      graphics.setFont(new Font("Serif", Font.PLAIN, fontSize));
      yPosition += fontSize;

      if (pageIndex == 0) // Si c'est la première page
      {
        graphics.drawString(L10n.getString("parcours_semicolon") + " " + _parcoursResult.getParcours().getName(), xMargin, yPosition);
        yPosition += fontSize;
        // puis l'autre
        graphics.drawString(L10n.getString("categorie_semicolon") + " " + _parcoursResult.getCategorie().getLongName(), xMargin, yPosition);
        yPosition += fontSize * 2;
      }

      for (int i = start; i < end + 1; i++) // de la première ligne du tableau à la dernière de la page
      {
        Object[] datum = _data[i];
        // Only column 0 and column 3 are printed, separated by two spaces.
        graphics.drawString(datum[0] + "  " + datum[3], xMargin, yPosition);
        //on descend de la taille de la police avant de dessiner la ligne suivante
        yPosition += fontSize;
      }

      // Ajouter n° de page en pied de page
      graphics.setFont(new Font("Serif", Font.PLAIN, 8));
      // The page number sits 5 points below the height used for rows, inside the 8 points kept
      // free at the bottom.
      graphics.drawString("Page " + (pageIndex + 1) + " / " + totalNumberOfPages,
                          xMargin, yMargin + pageHeight + 5);

      return PAGE_EXISTS;
    }
    else
    {
      return NO_SUCH_PAGE;
    }
  }

  /**
   * Opens the table element and writes the bold header row; at least seven columns are written,
   * and column 2 is skipped to match the data rows.
   */
  String getHeaderAsHtml()
  {
    int columnCount = Math.max(getColumnCount(), 7);
    StringBuilder text = new StringBuilder("<table style='border: 1px solid #000;margin-right:auto;margin-left:auto;'><tr style='font-weight: bold;text-align:center'>");
    for (int i = 0; i < columnCount; i++)
    {
      if (i == 2) // Suppression de la puce
      {
        continue;
      }
      text.append("<td style='").
          append("background-color:#000;color:#FFF;padding:5px 3px 5px 3px;").
          append("'>").append(getColumnName(i)).append("</td>");
    }
    text.append("</tr>");
    return text.toString();
  }

  /**
   * One row per view row, mapped to its model row, so the order follows the JTable's sort. Rows
   * alternate white and light grey, column 0 gets a green cell, column 2 is left out, and the
   * table is closed here.
   */
  String getDataAsHtml(JTable table)
  {
    int columnCount = Math.max(getColumnCount(), 7);
    StringBuilder text = new StringBuilder();

    for (int i = 0; i < getRowCount(); i++)
    {
      text.append("<tr style='");

      if (i % 2 == 0)
      {
        text.append("background-color:#FFF;");
      }
      else
      {
        text.append("background-color:#EAEAEA;");
      }
      text.append("text-align:center'>");
      text.append("<td style='").
          append("background-color:#008000;color:#FFF;").
          append("'>").
          append(escapeHtml(getValueAt(table.convertRowIndexToModel(i), 0))).
          append("</td>");

      for (int j = 1; j < columnCount; j++)
      {
        if (j == 2) // Suppression de la puce
        {
          continue;
        }

        text.append("<td>").
            append(escapeHtml(getValueAt(table.convertRowIndexToModel(i), j))).
            append("</td>");
      }
      text.append("</tr>");
    }
    text.append("</table>");

    int rowCount = getRowCount();
    // Short tables are padded with line breaks up to 25 rows' worth: 10 rows add 15 "<br>".
    if (getRowCount() < 25)
    {
      text.append("<br>".repeat(25 - rowCount));
    }

    return text.toString();
  }

  /**
   * Podium rows: the first maxLine view rows, capped at the row count, over columns 0 to 6 without
   * column 2. Column 3 shows its value in bold followed by each team member on its own line.
   */
  String getDataAsHtml(JTable table, int maxLine)
  {
    StringBuilder html = new StringBuilder();
    if (getRowCount() < maxLine)
    {
      maxLine = getRowCount();
    }

    for (int i = 0; i < maxLine; i++)
    {
      html.append("<tr style=");
      if (i % 2 == 0)
      {
        html.append("background-color:#FFF;");
      }
      else
      {
        html.append("background-color:#EAEAEA;");
      }
      html.append(" align=center>");
      for (int j = 0; j < 7; j++)
      {
        if (j == 2) // Suppression de la puce
        {
          continue;
        }
        if (j == 3) // Affichage des équipiers en ligne dans la cellule
        {
          // The puce id from column 2 locates the parcours, then its variante, then the team whose
          // members are listed.
          String puceId = (String) getValueAt(table.convertRowIndexToModel(i), 2);
          ParcoursVariante variante = _parcoursResult.getRaid().getParcoursFromIdPuce(puceId).
              getVarianteFromPuceId(puceId);
          Equipe equipe = variante.getEquipeVector().getEquipeFromPuceId(puceId);
          html.append("<td>").
              append("<b>").
              append(escapeHtml(getValueAt(table.convertRowIndexToModel(i), j))).
              append("</b>");
          assert equipe != null;
          List<Equipier> equipierVector = equipe.getEquipierVector().
              getEquipierVector();
          for (Equipier equipier : equipierVector)
          {
            html.append("<br>").append(escapeHtml(equipier.toString()));
          }
          html.append("</td>");
        }
        else
        {
          html.append("<td>").append(escapeHtml(getValueAt(table.convertRowIndexToModel(i), j))).append("</td>");
        }
      }
      html.append("</tr>");
    }
    html.append("</table>");
    return html.toString();
  }

  /**
   * Escapes the five HTML-special characters one at a time; a null value gives the text "null".
   */
  private static String escapeHtml(Object value)
  {
    String text = String.valueOf(value);
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c); break;
      }
    }
    return escaped.toString();
  }
}
