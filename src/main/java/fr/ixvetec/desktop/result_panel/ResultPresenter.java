/*
 * Mediates between the result view and the desktop presenter: it reads the raid and global
 * settings from the parent presenter, hands tables to HtmlWriter and CsvWriter for export,
 * printing and podiums, and opens result dialogs for a chip. HTML export can be followed by a
 * website upload, which first asks for publication settings when any are empty. Export status
 * changes go to the view, and one automatic HTML export task is held in a field that a single
 * toggle method starts and clears.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.PuceResultManagementDialog;
import fr.ixvetec.desktop.setting_menu.PublicationClient;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.FileUtils;

import java.awt.print.PrinterException;
import java.io.File;

import javax.swing.JTable;

final class ResultPresenter {

    private final DesktopPresenter _parentPresenter;
    private final ResultView _view;

    /**
     * Running automatic export task, or null when none runs; only
     * runOrStopAutomaticExportResultsAsHtml assigns it.
     */
    private AutomaticHtmlExportTask _automaticHtmlExportTask;

    ResultPresenter(final DesktopPresenter presenter, final ResultView view) {
        _parentPresenter = presenter;
        _view = view;
    }

    String exportResultIntoHtmlFile(final VisualizationType visualizationType, final String parcoursName,
            final String categorieName, final String etapeName, final String epreuveName, final JTable resultTable,
            final boolean withPublicationOnWebSite) {
       // The file is written under the backup directory from global settings; a null result counts
       // as a failed export, skips publication and is still returned to the caller.
       final var absoluteFilename = HtmlWriter.exportResults(
               _parentPresenter.getGlobalSettings().getBackupDirectoryPath(),
                    getRaid().getRaidName(), visualizationType, parcoursName, categorieName, etapeName, epreuveName, resultTable);

       // The && order matters: the settings dialog can only open once a file exists and
       // publication was requested, and a cancelled or still incomplete configuration makes
       // showConnectionViewIfNeeded return false, so nothing is uploaded.
       if (absoluteFilename != null && withPublicationOnWebSite && showConnectionViewIfNeeded()) {
           final var file = new File(absoluteFilename);
           // The upload is named with the bare file name, e.g. a path ending in /results.html is
           // published as results.html, while the full path is the source.
           _publishOnWebsite(file.getName(), absoluteFilename);
       }
       return absoluteFilename;
    }

    /**
     * True when the detailed view had no pending change or its export produced a file.
     */
    boolean exportResultIntoHtmlFile() {
        return _view.exportResultIntoHtmlFile();
    }

    boolean existBackupDirectory() {
        final var directory = new File(_parentPresenter.getGlobalSettings().getBackupDirectoryPath());
        return directory.exists();
    }

    void setExportStatusFailure() {
        _view.setExportFailure();
    }

    void setExportStatusNormal() {
        _view.setExportNormal();
    }

    void setExportStatusSuccess() {
        _view.setExportSuccess();
    }

    void setEnabledDisplayTeammate(final boolean selected) {
        _parentPresenter.getRaid().setEnabledDisplayTeammate(selected);
        _parentPresenter.refreshResultTable();
    }

    long getPublishingFrequencyInS() {
        return _view.getPublishingFrequencyInS();
    }

    void fillCategoriesComboBox() {
        _view.fillCategoryComboBox();
        _parentPresenter.refreshResultTable();
    }

    /**
     * Toggle: a running task is stopped and dropped, returning false; otherwise a new task bound
     * to this presenter is started, returning true, so the result tells whether automatic export
     * is now on.
     */
    boolean runOrStopAutomaticExportResultsAsHtml() {
        if (_automaticHtmlExportTask != null) {
            _automaticHtmlExportTask.stop();
            _automaticHtmlExportTask = null;
            return false;
        }

        _automaticHtmlExportTask = new AutomaticHtmlExportTask(this);
        _automaticHtmlExportTask.execute();
        return true;
    }

    void displaySPORTIdentResults(final Parcours parcours, final Etape etape, final String puce) {
        // No dialog opens until at least one chip result has been recorded for the raid.
        if (getRaid().getPuceResultVector().getSize() > 0) {
            final var dialog = new PuceResultManagementDialog(_parentPresenter.getFrame(), _parentPresenter, parcours,
                    etape, getRaid().getEquipeFromPuceId(puce), puce);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }

    void displayReduceResults(final Parcours parcours, final Etape etape, final String chip) {
        // Nothing is shown when no result matches this parcours, etape and chip.
        final var puceResult = _parentPresenter.getRaid().getPuceResultVector().getPuceResult(parcours, etape, chip);
        if (puceResult != null) {
            _parentPresenter.showSportIdentResultDialog(puceResult, true, true, true);
        }
    }

    void displayCompleteResults(final Parcours parcours, final Etape etape, final String chip) {
        final var chipResult = _parentPresenter.getRaid().getPuceResultVector().getPuceResult(parcours, etape, chip);
        if (chipResult != null) {
            // Same lookup as displayReduceResults; only the last flag passed to the dialog
            // differs, false here and true there.
            _parentPresenter.showSportIdentResultDialog(chipResult, true, true, false);
        }
    }

    String getRaidFolderPath() {
        return _parentPresenter.getGlobalSettings().getWorkingDirectoryPath();
    }

    Raid getRaid() {
        return _parentPresenter.getRaid();
    }

    String exportPodiumAsHtml(final VisualizationType visualizationType, final Parcours parcours,
                              final Categorie categorie, final Etape etape, final String epreuveName, final JTable table, final int podiumValue) {
        // Uses the long category name, whereas printResults uses the short one.
        return HtmlWriter.exportPodiumAsHtml(parcours.getName(), categorie.getLongName(), etape.getName(),
                epreuveName, table, podiumValue, visualizationType);
    }

    String refreshResults(final boolean isParcoursResultSelected) {
        return HtmlWriter.refreshResults(_parentPresenter.getGlobalSettings().getBackupDirectoryPath(), getRaid(),
                isParcoursResultSelected, _view.isCumulativePenalites());
    }

    void printResults(final JTable table, final VisualizationType visualizationType, final Parcours parcours,
                             final Categorie categorie, final Etape etape, final Epreuve epreuve) throws PrinterException {
        HtmlWriter.printResults(getRaid().getRaidName(), table, visualizationType,
                parcours.getName(), categorie.getShortName(), etape.getName(), epreuve.getName(),
                _parentPresenter.getGlobalSettings().isShortGlobalResultPrinting());
    }

    void exportResultAsCSV(final String filePath, final JTable table, final VisualizationType visualizationType) {
        final var file = FileUtils.checkExtension(filePath, ".csv");
        // Each case casts the table model to the type for that visualization, so a table whose
        // model does not match throws ClassCastException; the default branch writes nothing.
        switch (visualizationType) {
            case ETAPE:
                CsvWriter.export((EtapeTableModel) table.getModel(), file);
                break;
            case PARCOURS:
                CsvWriter.export((ParcoursTableModel) table.getModel(), file);
                break;
            case EPREUVE:
                CsvWriter.export((EpreuveTableModel) table.getModel(), file);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true at once when settings are complete; otherwise opens the configuration through
     * the parent presenter and returns true only if every parameter is filled afterwards.
     */
    boolean showConnectionViewIfNeeded() {
        final GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();
        final boolean showConnectionDialog = globalSettings.getPublicationSettings().hasEmptyParameters();

        if (showConnectionDialog) {
            _parentPresenter.configurePublicationSettings();
            return !globalSettings.getPublicationSettings().hasEmptyParameters();
        }
        return true;
    }

    private void _publishOnWebsite(
            final String filename, final String sourceAbsoluteFilename) {
        try {
            final GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();
            PublicationClient.publish(
                    globalSettings.getPublicationSettings(), filename, sourceAbsoluteFilename);
        } catch (final Exception exception) {
            // Any upload failure is shown in an error dialog over this view and not rethrown, so
            // the export method still returns the written file path.
            ErrorPane.showMessageDialog(_view.getRootPane(), exception.getMessage());
        }
    }
}
