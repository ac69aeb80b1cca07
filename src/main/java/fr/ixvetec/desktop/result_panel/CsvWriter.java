package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorPane;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

/**
 * Write the header and the rows of the table model to a file in CSV format
 * (Comma-Separated Values).
 */
final class CsvWriter {

    /**
     * Export the data of the table to a CSV file.
     *
     * @param resultTableModel the table where to read the data to export
     * @param filename         the name of the file
     */
    static void export(final DataTableModel resultTableModel, final String filename) {

        // Defaults to YES so that a file that does not exist yet is written without asking.
        final File file = new File(filename);
        int option = JOptionPane.YES_OPTION;
        if (file.exists()) {
            option = JOptionPane.showConfirmDialog(
                    IxveTec.getRootFrame(),
                    L10n.getString("confirm_file_overwrite", filename),
                    L10n.getString("confirmation_title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE
            );
        }
        // Any other answer, including closing the dialog, leaves the existing file untouched.
        if (option == JOptionPane.YES_OPTION) {
            // Files.newOutputStream truncates an existing file. Output is UTF-8, with the platform
            // line separator after every line, the header included.
            try (final Writer writer = new OutputStreamWriter(
                    Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
                writer.write(resultTableModel.generateHeaderAsCsv());
                writer.write(System.lineSeparator());
                for (final String row : resultTableModel.generateDataAsCsv()) {
                    writer.write(row);
                    writer.write(System.lineSeparator());
                }
            } catch (final IOException e) {
                // A failure partway through can leave a partly written file.
                DesktopView.beep();
                ErrorPane.showMessageDialog(
                        IxveTec.getRootFrame(),
                        L10n.getString("result_panel.cvs_writer.error", e.getClass().getName(), e.getMessage()));
            }
        }
    }

}
