/*
 * Writes race results as HTML pages and sends them to the printer. exportResults and
 * refreshResults write UTF-8 files into a directory and return the path. exportPodiumAsHtml only
 * returns markup. printResults prints either the table model's own Printable layout or the JTable
 * itself. Each page is built in memory from a document head, a header of localized labels and
 * escaped names, the table markup from the result source, and HTML_FOOTER, then written in one
 * call. The VisualizationType chooses which table model class the JTable's model is cast to, so
 * the two must agree. Write errors are shown in an error dialog, not thrown.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.ParcoursVisualizationLevel;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.swing.JTable;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class HtmlWriter
{
  private HtmlWriter()
  {
    //nothing
  }

  private static final String HTML_SUFFIX = ".html";
  /**
   * Closes body and html after three line breaks; every page written or returned here ends with
   * it, after the table markup.
   */
  private static final String HTML_FOOTER = "<br><br><br></body></html>";

  /**
   * Joins the names with underscores and adds .html, with no escaping: raid "Raid", parcours
   * "Long" and categorie "Mixte" give "Raid_Long_Mixte.html".
   */
  public static String createParcoursHtmlFilename(String raidName,
                                                  String parcoursName, String categorieName)
  {
    return raidName  + "_" +
           parcoursName + "_" +
           categorieName + HTML_SUFFIX;
  }

  /**
   * Same pattern with the etape name inserted after the parcours: "Raid_Long_E1_Mixte.html".
   */
  public static String createEtapeHtmlFilename(String raidName,
                                               String parcoursName, String etapeName,
                                               String categorieName)
  {
    return raidName + "_" +
           parcoursName + "_" +
           etapeName + "_" +
           categorieName + HTML_SUFFIX;
  }

  /**
   * Five-part name, with the epreuve name after the etape: "Raid_Long_E1_Ep2_Mixte.html".
   */
  public static String createEpreuveHtmlFilename(String raidName,
                                                 String parcoursName, String etapeName,
                                                 String epreuveName,
                                                 String categorieName)
  {
    return raidName + "_" +
           parcoursName + "_" +
           etapeName + "_" +
           epreuveName + "_" +
           categorieName + HTML_SUFFIX;
  }

  /**
   * Writes the shown result table to a file in outputDirectory and returns its path, or null when
   * the directory does not exist. The header grows with the level: the parcours line always, an
   * etape line for ETAPE, and etape plus epreuve lines for EPREUVE. The table model is cast to the
   * class matching visualizationType, so a mismatch throws ClassCastException.
   */
  static String exportResults(String outputDirectory,
                              String raidName, VisualizationType visualizationType,
                              String parcoursName, String categorieName,
                              String etapeName, String epreuveName,
                              JTable resultTable)
  {
    File file = new File(outputDirectory);
    // Only existence is tested; the null return is the caller's sign that nothing was written.
    if (!file.exists())
    {
      return null;
    }

    // The path is built once here so the same string is used both for writing and for the return
    // value.
    StringBuilder absoluteFilename = new StringBuilder(outputDirectory).
        append(File.separator);
    StringBuilder header = new StringBuilder();
    header.append("<h1>").append(_escapeHtml(raidName)).append("</h1>");
    header.append("<p style='font-weight:bold'>").
        append(L10n.getString("parcours")).append(" : ").append(_escapeHtml(parcoursName)).
        append("</p>");

    // Each case appends its filename first, then any extra header lines, then writes; a value
    // outside the three cases writes nothing but still returns the directory plus separator.
    switch (visualizationType)
    {
      case PARCOURS:
        absoluteFilename.append(createParcoursHtmlFilename(raidName, parcoursName,
                                                           categorieName));
        _exportParcoursAsHtml(absoluteFilename.toString(),
                              (ParcoursTableModel) resultTable.getModel(),
                              resultTable, header.toString());
        break;

      case ETAPE:
        absoluteFilename.append(createEtapeHtmlFilename(raidName, parcoursName,
                                                        etapeName, categorieName));
        header.append("<p style='font-weight:bold'>").
            append(L10n.getString("etape")).
            append(" : ").
            append(_escapeHtml(etapeName)).
            append("</p>");
        _exportEtapeAsHtml(absoluteFilename.toString(),
                           (EtapeTableModel) resultTable.getModel(),
                           resultTable, header.toString());
        break;

      case EPREUVE:
        absoluteFilename.append(createEpreuveHtmlFilename(raidName, parcoursName,
                                                          etapeName, epreuveName,
                                                          categorieName));
        header.append("<p style='font-weight:bold'>").
            append(L10n.getString("etape")).
            append(" : ").
            append(_escapeHtml(etapeName)).
            append("</p>");
        header.append("<p style='font-weight:bold'>").
            append(L10n.getString("epreuve")).
            append(" : ").
            append(_escapeHtml(epreuveName)).
            append("</p>");
        _exportEpreuveAsHtml(absoluteFilename.toString(),
                             (EpreuveTableModel) resultTable.getModel(),
                             resultTable, header.toString());
        break;
      default:
        break;
    }
    // Returned after any attempt, since the write helpers catch IOException and show a dialog
    // instead of reporting failure to this method.
    return absoluteFilename.toString();
  }

  /**
   * Builds podium markup as a string without writing a file: a two-cell table naming the parcours
   * and categorie, the extra etape and epreuve lines for those levels, then the model's first
   * podiumValue rows in display order.
   */
  static String exportPodiumAsHtml(String parcoursName, String categorieName,
                                   String etapeName, String epreuveName,
                                   JTable resultTable, int podiumValue,
                                   VisualizationType visualizationType)
  {
    StringBuilder htmlText = new StringBuilder();
    htmlText.append("<table><tr>");
    htmlText.append("<td><p style='font-weight:bold'>").
        append(L10n.getString("podium_parcours")).
        append(" : ").
        append(_escapeHtml(parcoursName)).
        append("</p></td>");
    htmlText.append("<td><p style='font-weight:bold'>").
        append(L10n.getString("categorie")).
        append(" : ").
        append(_escapeHtml(categorieName)).append("</p></td>");
    htmlText.append("</tr></table>");

    switch (visualizationType)
    {
      case PARCOURS:
        htmlText.append(_generateParcoursPodiumAsHtml((ParcoursTableModel) resultTable.getModel(),
                                                      resultTable, podiumValue));
        break;

      case ETAPE:
        htmlText.append("<p style='font-weight:bold'>").
            append(L10n.getString("etape")).
            append(" : ").
            append(_escapeHtml(etapeName)).
            append("</p>");
        htmlText.append(_generateEtapePodiumAsHtml((EtapeTableModel) resultTable.getModel(),
                                                   resultTable, podiumValue));
        break;

      case EPREUVE:
        htmlText.append("<p style='font-weight:bold'>").
            append(L10n.getString("etape")).
            append(" : ").
            append(_escapeHtml(etapeName)).
            append("</p>");
        htmlText.append("<p style='font-weight:bold'>").
            append(L10n.getString("epreuve")).
            append(" : ").
            append(_escapeHtml(epreuveName)).
            append("</p>");
        htmlText.append(_generateEpreuvePodiumAsHtml((EpreuveTableModel) resultTable.getModel(),
                                                     resultTable, podiumValue));
        break;
      default:
        break;
    }
    return htmlText.toString();
  }

  /**
   * Writes one page for the whole raid, named after it: directory /out and raid "Raid" give
   * /out/Raid.html, replaced on each call because Files.newOutputStream truncates an existing
   * file. The flag chooses one overall table per parcours or one table per etape of each parcours;
   * both compute results afresh from the Raid instead of reading a JTable.
   */
  static String refreshResults(String outputDirectoryPath, Raid raid,
                               boolean isParcoursResultSelected,
                               boolean useCumulativePenalites)
  {
    String outputFilename = outputDirectoryPath +
                            File.separator +
                            raid.getRaidName() +
                            HTML_SUFFIX;

    if (isParcoursResultSelected)
    {
      _exportParcoursAsHtml(outputFilename, raid, useCumulativePenalites);
    }
    else
    {
      _generateParcoursByEtape(outputFilename, raid, useCumulativePenalites);
    }
    return outputFilename;
  }

  /**
   * Short printing hands the table model, which implements Printable, to a PrinterJob. Otherwise
   * the JTable prints itself scaled to page width, under a header joined by " - ": raid "R",
   * parcours "P", etape "E" and categorie "C" at ETAPE level give "R - P - E - : C".
   */
  static void printResults(String raidName, JTable resultTable,
                           VisualizationType visualizationType,
                           String parcoursName, String categorieName,
                           String etapeName, String epreuveName,
                           boolean isShortGlobalResultPrinting) throws PrinterException
  {
    if (isShortGlobalResultPrinting)
    {
      PrinterJob   printerJob      = PrinterJob.getPrinterJob();
      switch (visualizationType)
      {
        case PARCOURS:
          printerJob.setPrintable((ParcoursTableModel) resultTable.getModel());
          break;
        case ETAPE:
          printerJob.setPrintable((EtapeTableModel) resultTable.getModel());
          break;
        case EPREUVE:
          printerJob.setPrintable((EpreuveTableModel) resultTable.getModel());
          break;
        default:
          break;
      }
      
      // printDialog returns false when the user cancels, and then nothing is printed.
      if (printerJob.printDialog()) 
      {
        printerJob.print();
      }
    }
    else
    {
      StringBuilder header = new StringBuilder(raidName);
      header.append(" - ").append(parcoursName);

      if (visualizationType == VisualizationType.ETAPE
          || visualizationType == VisualizationType.EPREUVE)
      {
        // Checked only when assertions are enabled; otherwise a null name is appended as the text
        // "null".
        assert (etapeName != null);
        header.append(" - ").append(etapeName);
      }

      if (visualizationType == VisualizationType.EPREUVE)
      {
        header.append(" - ").append(epreuveName);
      }
      header.append(" - : ").append(categorieName);
      // The header text is used as a MessageFormat pattern. It is quoted, with each single quote
      // doubled, so a quote or a brace inside a name is printed as written.
      MessageFormat headerFormat = new MessageFormat("'" + header.toString().replace("'", "''") + "'");
      resultTable.print(JTable.PrintMode.FIT_WIDTH, headerFormat, null);
    }
  }

  /**
   * Writes, for each parcours and each of its etapes, a bold parcours or etape line followed by
   * that etape's result table computed at SIMPLE level. Only useCumulativePenalites comes from the
   * caller; the other EtapeResult arguments are fixed.
   */
  private static void _generateParcoursByEtape(String absoluteFilename,
                                               Raid raid,
                                               boolean useCumulativePenalites)
  {
    File file = new File(absoluteFilename);

    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                                                StandardCharsets.UTF_8))
    {
      StringBuilder code = new StringBuilder(_generateHtmlFileHeaderCode(absoluteFilename));

      code.append("<h1>").append(_escapeHtml(raid.getRaidName())).append("</h1>");
      for (int i = 0; i < raid.getParcoursVector().getSize(); i++)
      {
        Parcours parcours = raid.getParcoursVector().getParcoursVector().get(i);
        code.append("<p style='font-weight:bold'>").
            append(L10n.getString("parcours")).
            append(" : ").
            append(_escapeHtml(parcours.getName())).append("</p>");
        for (int j = 0; j < parcours.getEtapeVector().size(); j++)
        {
          Etape etape = parcours.getEtapeVector().get(j);
          code.append("<p style='font-weight:bold'>").
              append(L10n.getString("etape")).
              append(" : ").
              append(_escapeHtml(etape.getName())).append("</p>");
          EtapeResult etapeResult = new EtapeResult(raid, etape, null,
                                                    null, null,
                                                    EtapeVisualizationLevel.SIMPLE, true,
                                                    useCumulativePenalites);
          // The table tags are written here, around the header and row markup that EtapeResult
          // supplies.
          code.append("<table style='border: 1px solid #000;margin-right:auto;margin-left:auto;'>");
          code.append(etapeResult.getTableColumnHeadersAsHtml());
          code.append(etapeResult.getTableRowDataAsHtml());
          code.append("</table>");
        }
      }
      code.append(HTML_FOOTER);
      writer.write(code.toString());
    }
    catch (IOException e)
    {
      ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                                  L10n.getString("result_panel.html_writer.error",
                                                 e.getClass().getName(),
                                                 e.getMessage()));
    }
  }

  /**
   * Writes one table per parcours under the raid title, each from a ParcoursResult at AVEC_ETAPE
   * level with the caller's penalty mode; the page is built fully before the single write.
   */
  private static void _exportParcoursAsHtml(String absoluteFilename,
                                            Raid raid,
                                            boolean useCumulativePenalites)
  {
    File file = new File(absoluteFilename);

    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                                                StandardCharsets.UTF_8))
    {
      StringBuilder code = new StringBuilder(_generateHtmlFileHeaderCode(absoluteFilename));

      code.append("<h1>").append(_escapeHtml(raid.getRaidName())).append("</h1>");
      for (int i = 0; i < raid.getParcoursVector().getSize(); i++)
      {
        Parcours parcours = raid.getParcoursVector().getParcoursVector().get(i);
        code.append("<p style='font-weight:bold'>").
            append(L10n.getString("parcours")).append(" : ").
            append(_escapeHtml(parcours.getName())).append("</p>");
        ParcoursResult parcoursResults = new ParcoursResult(raid, parcours,
                                                            null,
                                                            ParcoursVisualizationLevel.AVEC_ETAPE,
                                                            true,
                                                            useCumulativePenalites);
        code.append("<table style='border: 1px solid #000;margin-right:auto;margin-left:auto;'>");
        code.append(parcoursResults.getTableColumnHeadersAsHtml());
        code.append(parcoursResults.getDataAsHtml());
        code.append("</table>");
      }
      code.append(HTML_FOOTER);
      writer.write(code.toString());
    }
    catch (IOException e)
    {
      ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                                  L10n.getString("result_panel.html_writer.error",
                                                 e.getClass().getName(),
                                                 e.getMessage()));
    }
  }

  /**
   * Writes the page for a shown parcours table: file head, the caller's header, then the model's
   * header row and data rows, which open and close the table element themselves.
   */
  private static void _exportParcoursAsHtml(String absoluteFilename,
                                            ParcoursTableModel parcoursTableModel,
                                            JTable resultTable,
                                            String tableHeader)
  {
    File file = new File(absoluteFilename);

    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                                                StandardCharsets.UTF_8))
    {
      // getDataAsHtml maps each view row to its model row, so the file follows the table's current
      // sort order.
      String code = _generateHtmlFileHeaderCode(absoluteFilename) + tableHeader +
                    parcoursTableModel.getHeaderAsHtml() +
                    parcoursTableModel.getDataAsHtml(resultTable) + HTML_FOOTER;
      writer.write(code);
    }
    catch (IOException e)
    {
      ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                                  L10n.getString("result_panel.html_writer.error",
                                                 e.getClass().getName(),
                                                 e.getMessage()));
    }
  }

  /**
   * Same assembly as the parcours export for an etape table model, with a line separator after the
   * page.
   */
  private static void _exportEtapeAsHtml(String absoluteFilename,
                                         EtapeTableModel etapeTableModel,
                                         JTable resultTable,
                                         String tableHeader)
  {
    File file = new File(absoluteFilename);

    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                                                StandardCharsets.UTF_8))
    {
      String code = _generateHtmlFileHeaderCode(absoluteFilename) + tableHeader +
                    etapeTableModel.getHeaderAsHtml() +
                    etapeTableModel.getDataAsHtml(resultTable) + HTML_FOOTER;
      writer.write(code);
      writer.write(System.lineSeparator());
    }
    catch (IOException e)
    {
      ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                                  L10n.getString("result_panel.html_writer.error",
                                                 e.getClass().getName(),
                                                 e.getMessage()));
    }
  }

  /**
   * Same assembly again for an epreuve table model.
   */
  private static void _exportEpreuveAsHtml(String absoluteFilename,
                                           EpreuveTableModel epreuveTableModel,
                                           JTable resultTable,
                                           String tableHeader)
  {
    File file = new File(absoluteFilename);

    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                                                StandardCharsets.UTF_8))
    {
      String code = _generateHtmlFileHeaderCode(absoluteFilename) + tableHeader +
                    epreuveTableModel.getHeaderAsHtml() +
                    epreuveTableModel.getDataAsHtml(resultTable) + HTML_FOOTER;
      writer.write(code);
      writer.write(System.lineSeparator());
    }
    catch (IOException e)
    {
      ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                                  L10n.getString("result_panel.html_writer.error",
                                                 e.getClass().getName(),
                                                 e.getMessage()));
    }
  }

  /**
   * Only the file's last path element becomes the escaped title: "/out/R_P_C.html" gives
   * "R_P_C.html". The refresh meta tag makes a browser showing the file reload it every 30
   * seconds, so rewritten results appear without user action.
   */
  private static String _generateHtmlFileHeaderCode(String filePath)
  {
    File file = new File(filePath);

    return "<!DOCTYPE html><html lang=\"fr-FR\"><head><meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"30\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title>" +
           _escapeHtml(file.getName()) +
           "</title></head><body style='text-align:center'>";
  }

  /**
   * Each character is replaced on its own, so an existing entity is escaped again: "A&amp;B"
   * becomes "A&amp;amp;B". A null value gives the text "null" through String.valueOf.
   */
  private static String _escapeHtml(Object value)
  {
    String text = String.valueOf(value);
    // Sized to the input length; each escape lengthens the text and the builder then grows.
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

  /**
   * Same head as the file version but with no title, used for podium markup that has no file name.
   */
  private static String _generateHtmlHeaderCode()
  {
    return "<!DOCTYPE html><html lang=\"fr-FR\"><head><meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"30\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body style='text-align:center'>";
  }

  private static String _generateParcoursPodiumAsHtml(ParcoursTableModel parcoursTableModel,
                                               JTable resultTable, int podiumValue)
  {
    // podiumValue is the number of podium rows to include.
    return _generateHtmlHeaderCode() + parcoursTableModel.getHeaderAsHtml() +
           parcoursTableModel.getDataAsHtml(resultTable, podiumValue) + HTML_FOOTER;
  }

  /**
   * As for the parcours podium, the etape model limits the rows to podiumValue.
   */
  private static String _generateEtapePodiumAsHtml(EtapeTableModel etapeTableModel,
                                            JTable resultTable, int podiumValue)
  {
    return _generateHtmlHeaderCode() + etapeTableModel.getHeaderAsHtml() +
           etapeTableModel.getDataAsHtml(resultTable, podiumValue) + HTML_FOOTER;
  }

  /**
   * Same assembly for the epreuve model, with the same row limit.
   */
  private static String _generateEpreuvePodiumAsHtml(EpreuveTableModel epreuveTableModel,
                                              JTable resultTable, int podiumValue)
  {
    return _generateHtmlHeaderCode() + epreuveTableModel.getHeaderAsHtml() +
           epreuveTableModel.getDataAsHtml(resultTable, podiumValue) + HTML_FOOTER;
  }
}
