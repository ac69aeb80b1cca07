/*
 * Carries out the raid menu's actions on the raid held by a DesktopPresenter and on the windows of
 * a DesktopView. Most actions open a dialog or frame placed relative to the view. The balise
 * dialogs get callbacks that change the raid, flag it modified and repaint the balise list, and
 * the settings dialog gets one that refreshes the view. CSV export and import use a file chooser
 * that starts in the raid folder and leave the file work to CsvPuceResult. The raid is fetched
 * from the desktop presenter on every call and never cached.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.CategorieVector;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.utils.FileUtils;

import java.io.IOException;
import java.text.ParseException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

final class RaidMenuPresenter {

    /**
     * Source of the raid for every operation, fixed at construction.
     */
    final DesktopPresenter _desktopPresenter;
    final DesktopView _desktopView;

    RaidMenuPresenter(final DesktopPresenter desktopPresenter,
                      final DesktopView desktopView) {
        _desktopPresenter = desktopPresenter;
        _desktopView = desktopView;
    }

    /**
     * Appends the penalty to the raid's penalty vector. It does not itself flag the raid modified
     * or refresh any view.
     */
    void addPenalty(final Penalite penalite) {
        _desktopPresenter.getRaid().getPenaliteVector().add(penalite);
    }

    void displayRaidSummary() {
        // All parcours are rendered into a single HTML string, which an HtmlViewer frame then
        // displays.
        final String htmlText = _desktopPresenter.getRaid().exportAllParcoursAsHTML();
        final JFrame frame = new HtmlViewer(
                _desktopPresenter,
                htmlText
        );
        // The first call centers the frame on the screen. The second places it relative to the
        // view's parent, and leaves it centered if that parent is null.
        frame.setLocationRelativeTo(null);
        frame.setLocationRelativeTo(_desktopView.getParent());
        frame.setVisible(true);
    }

    void searchEquipe() {
        _desktopView.getEquipePanel().searchEquipe();
    }

    void managePenalties() {
        // Gets this presenter, which offers addPenalty, as well as the desktop presenter.
        final JDialog dialog = new PenaltiesManagementDialog(
                _desktopView,
                this,
                _desktopPresenter
        );
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    void configureRaid() {
        // Gets this presenter, whose accessors for raid name, categories, page header and page
        // footer read and write the current raid. It also gets a callback that repaints the team
        // list and then updates the whole view.
        final JDialog dialog = new RaidSettingsDialog(
                _desktopView,
                this,
                () -> {
                    _desktopView.repaintEquipeList();
                    _desktopView.update();
                }
        );
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    void managePuceResults() {
        // With a result count of 0 the method returns without opening anything or telling the
        // user.
        if (_desktopPresenter.getRaid().getPuceResultVector().getSize() > 0) {
            final JDialog dialog = new PuceResultManagementDialog(
                    _desktopView,
                    _desktopPresenter
            );
            dialog.setLocationRelativeTo(_desktopView);
            dialog.setVisible(true);
        }
    }

    void exportResultToCsvFile() {
        // Affichage du dialog
        final JFileChooser chooser =
                new JFileChooser(_desktopPresenter.getRaidFolderPath());
        // The filter only narrows what the chooser lists; the user can still type any file name.
        final FileFilter filter = new FileNameExtensionFilter(
                L10n.getString("csv_file.description"),
                "csv");
        chooser.setFileFilter(filter);

        final int returnValue = chooser.showSaveDialog(_desktopView);
        // Any return value other than APPROVE_OPTION, such as a cancel, leaves the raid and the
        // last open directory unchanged.
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            final String filename =
                    FileUtils.checkExtension(chooser.getSelectedFile().getAbsolutePath(), ".csv");
            _desktopPresenter.setLastOpenDirectory(chooser.getSelectedFile());
            // Export vers le fichier CSV
            CsvPuceResult.exportToFile(
                    _desktopPresenter.getRaid().getPuceResultVector(),
                    filename
            );
        }
    }

    void importResultFromCsvFile() {
        // Affichage du dialog
        final JFileChooser chooser =
                new JFileChooser(_desktopPresenter.getRaidFolderPath());
        final FileFilter filter = new FileNameExtensionFilter(
                L10n.getString("csv_file.description"),
                "csv");
        chooser.setFileFilter(filter);

        final int returnValue = chooser.showOpenDialog(_desktopView);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            // Unlike export, the path is used as chosen, with no extension check.
            final String filename = chooser.getSelectedFile().getAbsolutePath();
            _desktopPresenter.setLastOpenDirectory(chooser.getSelectedFile());
            // Import depuis le fichier CSV
            try {
                CsvPuceResult.importFromFile(_desktopPresenter.getRaid(), filename);
            }
            catch (IOException | ParseException | InvalidCsvDataException e) {
                // I/O, parse and CSV-data failures are all reported the same way: a beep, then an
                // error dialog that shows the exception message.
                DesktopView.beep();
                ErrorPane.showMessageDialog(_desktopView,
                                            L10n.getString("csv_puce_result_error2",
                                                           e.getMessage()));
            }
            // Rows before a bad one are already applied, so the raid is modified and the result
            // table is refreshed whether or not the import threw.
            _desktopPresenter.setModified(true);
            _desktopView.refreshResultTable();
        }
    }

    /**
     * Each accessor below reads or writes the raid fetched at call time. None of the setters flags
     * the raid modified.
     */
    String getRaidName() {
        return _desktopPresenter.getRaid().getRaidName();
    }

    void setRaidName(final String name) {
        _desktopPresenter.getRaid().setRaidName(name);
    }

    CategorieVector getCategories() {
        return _desktopPresenter.getRaid().getCategorieVector();
    }

    void setCategories(final CategorieVector categories) {
        _desktopPresenter.getRaid().setCategorieVector(categories);
    }

    String getPageHeader() {
        return _desktopPresenter.getRaid().getPrintHeader();
    }

    void setPageHeader(final String text) {
        _desktopPresenter.getRaid().setPrintHeader(text);
    }

    String getPageFooter() {
        return _desktopPresenter.getRaid().getPrintFooter();
    }

    void setPageFooter(final String text) {
        _desktopPresenter.getRaid().setPrintFooter(text);
    }

    void replaceBalises() {
        final JDialog dialog = new BaliseReplacementDialog(
                _desktopView,
                (oldCode, newCode) -> {
                    final Raid raid = _desktopPresenter.getRaid();
                    raid.replaceBalise(oldCode, newCode);
                    _desktopPresenter.setModified(true);
                    _desktopView.getBaliseList().repaint();
                }
        );
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    void swapTwoBalises() {
        final JDialog dialog = new BaliseSwappingDialog(
                _desktopView,
                (code1, code2) -> {
                    final Raid raid = _desktopPresenter.getRaid();
                    raid.swapBalises(code1, code2);
                    _desktopPresenter.setModified(true);
                    _desktopView.getBaliseList().repaint();
                }
        );
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

}
