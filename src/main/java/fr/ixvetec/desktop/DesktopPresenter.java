/*
 * Mediates between the Swing desktop window and the raid model: the view forwards user commands
 * here, and the presenter edits the single Raid and GlobalSettings it owns, reads or writes raid
 * files, and asks the view to refresh. Commands that replace the current raid first pass through
 * saveCurrentRaidIfNeeded, and its returned option decides whether they go ahead. The _modified
 * flag records unsaved edits and is cleared after each successful save, open or new raid. Two
 * SportIdent readers are created with the presenter, one for the equipe panel and one for the
 * result panel, and each is started and stopped on demand. Team creation and modification report
 * rejected input by throwing IllegalArgumentException with a localized message, and a separate
 * thread looks for a newer release.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.equipe_panel.SportIdentPuceReaderInEquipePanel;
import fr.ixvetec.desktop.raid_file.RaidFileXmlReader;
import fr.ixvetec.desktop.raid_file.RaidXmlFileWriter;
import fr.ixvetec.desktop.setting_menu.GlobalSettingsDialog;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.desktop.setting_menu.PublicationView;
import fr.ixvetec.desktop.setting_menu.RecentProjectsFileHandler;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceReaderInResultPanel;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceResultDialog;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceView;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.MyComboBox;
import fr.ixvetec.desktop.tools_menu.QrCodeGenerator;
import fr.ixvetec.desktop.tools_menu.TimeCalculator;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.PucesSpecificationsHandler;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.FileUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * 
 * Class interface that receives commands from the view controller.
 *
 */
public final class DesktopPresenter
{

    /**
     * Main window; getFrame returns it as the JFrame, and most dialogs here are placed relative to
     * it.
     */
    private final DesktopView               _desktopView;

    /**
     * The one Raid for the whole session; it is never replaced, so opening or creating a raid
     * resets its data in place and every holder of this reference sees the new content.
     */
    private final Raid                      _raid;
    /**
     * Application-wide settings, filled by loadGlobalSettings or initializeGlobalSettings; they
     * supply the working and backup folders and the category template for new raids.
     */
    private final GlobalSettings            _globalSettings;

    /**
     * Reader used while editing teams; it shares the raid and is driven by startSportIdentPuce,
     * stopSportIdentPuce and setSportIdentPucePortName.
     */
    private final SportIdentPuceReaderInEquipePanel     _sportIdentPuceReaderInEquipePanel;
    /**
     * Reader used for results; activateSportIdentButton gives it the zero time and the port before
     * starting it, and stops it when asked to switch off.
     */
    private final SportIdentPuceReaderInResultPanel     _sportIdentPuceReaderInResultPanel;

    /**
     * True when the raid has edits not yet written; saveCurrentRaidIfNeeded reads it after a save
     * to tell whether the save actually happened.
     */
    private boolean                         _modified              = false;
    /**
     * Only stored and returned here; other classes set it through setSportIdentPuceReaderInUse.
     */
    private boolean                         _sportIdentPuceReaderInUse = false;

    /**
     * Null until setLastOpenDirectory is first called, which makes getRaidFolderPath fall back to
     * the working folder.
     */
    private String                          _lastOpenDirectory;

    //-------------------//
    //   Constructor     //
    //-------------------//

    /**
     * Presenter constructor.
     * 
     * @param desktopView Desktop view linked to this presenter.
     */
    DesktopPresenter(DesktopView desktopView)
    {
        _desktopView = desktopView;
        _globalSettings    = new GlobalSettings();
        _raid = new Raid();

        // Both readers get this presenter so they can call back into it; the equipe reader also
        // takes the raid, which is why the raid is created first.
        _sportIdentPuceReaderInResultPanel = new SportIdentPuceReaderInResultPanel(this);
        _sportIdentPuceReaderInEquipePanel = new SportIdentPuceReaderInEquipePanel(_raid, this);
    }


    //-------------------//
    //   Getters         //
    //-------------------//

    /**
     * This method is used by public classes.
     * 
     * @return the main JFrame.
     */
    public JFrame getFrame()
    {
        return _desktopView;
    }


    public Raid getRaid()
    {
        return _raid;
    }


    public GlobalSettings getGlobalSettings()
    {
        return _globalSettings;
    }


    /**
     * @return the last used folder during file operations in the author view.
     * If this is the first file operation, then it returns the working folder
     * indicated in the global settings.
     */
    public String getRaidFolderPath()
    {
        // For example, before any file choice this returns the working folder from the settings;
        // after choosing /data/race.grd it returns /data.
        if (_lastOpenDirectory == null)
            return _globalSettings.getWorkingDirectoryPath();
        else return _lastOpenDirectory;
    }

    /**
     * Recovers the folder absolute path of a selected file, either of open or especially of save.
     * @param path selected path in the Filechooser view.
     */
    public void setLastOpenDirectory(File path)
    {
        // A chosen folder is kept as is, while a chosen file gives its parent; File.getParent
        // returns null for a bare name, and that null makes getRaidFolderPath use the working
        // folder again.
        if (path.isDirectory())
            _lastOpenDirectory = path.getAbsolutePath();
        else
            _lastOpenDirectory = path.getParent();
    }


    public JList<Equipe> getEquipeList()
    {
        return _desktopView.getEquipeList();
    }


    public JComboBox<Parcours> getParcoursComboBox()
    {
        return _desktopView.getParcoursComboBox();
    }


    public boolean getSportIdentPuceReaderInUse()
    {
        return _sportIdentPuceReaderInUse;
    }


    //-------------------//
    //   Setters         //
    //-------------------//

    public void setSportIdentPuceReaderInUse(boolean value)
    {
        this._sportIdentPuceReaderInUse = value;
    }


    public void setSportIdentPucePortName(String port)
    {
        // Only the equipe-panel reader receives this port; the result-panel reader gets its port
        // in activateSportIdentButton.
        this._sportIdentPuceReaderInEquipePanel.setPortName(port);
    }


    //-------------------------//
    //   General public methods     //
    //-------------------------//

    public boolean startSportIdentPuce()
    {
        // Returns whatever the equipe reader's start reports; the result-panel reader is not
        // touched.
        return _sportIdentPuceReaderInEquipePanel.start();
    }

    public void stopSportIdentPuce()
    {
        _sportIdentPuceReaderInEquipePanel.stop();
    }


    //-------------------------//
    //   Confirmation dialogs  //
    //-------------------------//

    public int saveCurrentRaidIfNeeded()
    {
        // The confirmation is shown on every call, whatever _modified holds; callers compare the
        // result with JOptionPane values YES_OPTION 0, NO_OPTION 1 and CANCEL_OPTION 2.
        int choice = _desktopView.savingCurrentRaidConfirmationDialog();

        // Choice 0 means save. That may itself open the save-as dialog when the raid has no
        // filename yet; a raid still unsaved after it (save-as cancelled) counts as Annuler.
        if (choice == JOptionPane.YES_OPTION) {
            saveCurrentRaid();
            if (_modified)
                choice = JOptionPane.CANCEL_OPTION;
        }

        return choice;
    }


    public void createNewRaidWithSavingConfirmation()
    {
        int choice = saveCurrentRaidIfNeeded();

        // Only yes or no lets a new raid be created; cancel or any other value leaves the current
        // raid untouched.
        if ((choice == JOptionPane.NO_OPTION) || (choice == JOptionPane.YES_OPTION))
            _createNewRaid();

    }


    public void openRaidFile()
    {
        int choice = saveCurrentRaidIfNeeded();

        if ((choice == JOptionPane.NO_OPTION) || (choice == JOptionPane.YES_OPTION)) {
            try {
                // Exceptions from choosing or reading the file are caught here and shown with
                // their message, not passed on to the caller.
                _desktopView.selectAndOpenRaidFile();

            } catch (Exception e) {
                DesktopView.beep();
                ErrorPane.showMessageDialog(_desktopView.getRootPane(), L10n.getString("desktop_presenter.error1", e.getMessage()));
            }
        }
    }


    public void update()
    {
        _desktopView.update();
    }

    public void updateRaidPanel()
    {
        _desktopView.refreshRaidPanel();
    }


    public boolean hasParcours()
    {
        // True as soon as the combo box holds one item; it reads the view's list, not the raid's
        // parcours vector.
        return (getParcoursComboBox().getItemCount() > 0);
    }


    public void saveCurrentRaid()
    {
        // A raid with an empty filename is routed to save-as, so its first save always asks for a
        // location.
        if (_raid.getCurrentFilename().isEmpty()) {
            saveAsCurrentRaid();
        } else {

            File file = new File(_raid.getCurrentFilename());
            // A known filename is written only while the file still exists on disk; otherwise an
            // error is shown, nothing is written and _modified keeps its value.
            if (file.exists()) {

                // SavingTask receives only the view and is started before the write, which itself
                // runs on the calling thread.
                SavingTask task = new SavingTask(_desktopView);
                task.execute();

                RaidXmlFileWriter.writeIntoRaidFile(_raid, _raid.getCurrentFilename());
                // Each save puts the file on the recent-projects list offered later by
                // displayRecentRaidFiles.
                RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raid.getCurrentFilename());
                _modified = false;

            } else {
                DesktopView.beep();
                ErrorPane.showMessageDialog(_desktopView.getRootPane(), L10n.getString("desktop_presenter.error2"));
            }
        }
    }

    public void saveAsCurrentRaid()
    {
        // The filter only limits which files the chooser lists; the extension of the saved name is
        // handled later through FileUtils.checkExtension.
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("grd_file.description"), "grd");

        // Create file dialog and set filter
        JFileChooser c = new JFileChooser();
        c.setFileFilter(filter);
        // Save-as always starts in the working folder from the settings, not in the folder
        // returned by getRaidFolderPath.
        c.setCurrentDirectory(new File(_globalSettings.getWorkingDirectoryPath()));

        int returnVal = c.showSaveDialog(_desktopView);

        // Process the results.
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // The chosen path goes through checkExtension with .grd before it becomes the raid's
            // current filename, which later plain saves reuse.
            _raid.setCurrentFilename(FileUtils.checkExtension(c.getSelectedFile().getAbsolutePath(), ".grd"));

            RaidXmlFileWriter.writeIntoRaidFile(_raid, _raid.getCurrentFilename());
            _modified = false;

            RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raid.getCurrentFilename());
            // Only save-as refreshes the whole view; a plain save does not call update.
            _desktopView.update();
        }
    }

    public void backup()
    {
        // The name joins the backup folder, raid name and a locale date-time string, as in
        // backupFolder/RaidName <date-time>.grd, so backups of one raid differ by the time part.
        String absoluteFilename = _globalSettings.getBackupDirectoryPath() + File.separator +
                _raid.getRaidName() + " " +
                DateTimeUtils.getLocaleDateTime() + ".grd";

        // The current filename and _modified are left as they are, so a backup does not count as a
        // save.
        RaidXmlFileWriter.writeIntoRaidFile(getRaid(), absoluteFilename);
    }


    public void quit()
    {
        int choice = saveCurrentRaidIfNeeded();
        // Any value below CANCEL_OPTION (2), such as yes 0 or no 1, closes the application: the
        // view is told to quit first, then System.exit ends the JVM.
        if (choice < JOptionPane.CANCEL_OPTION) {
            _desktopView.quit();
            System.exit(0);

        } else {
            // Any other value keeps the window open and tells the view the quit was cancelled.
            _desktopView.cancelQuit();
        }
    }

    public void initializeGlobalSettings()
    {
        _globalSettings.setDefaultValues();
    }

    public boolean configureGlobalSettings()
    {
        // An AtomicBoolean is used because a local captured by the lambda must be effectively
        // final; the dialog calls this callback to report a change.
        AtomicBoolean isModified = new AtomicBoolean(false);
        GlobalSettingsDialog dialog = new GlobalSettingsDialog(_desktopView, this, () -> isModified.set(true));
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);

        // The flag is read as soon as setVisible returns, so the result covers the changes
        // reported through the callback by then.
        return isModified.get();
    }


    public void configurePublicationSettings()
    {
        // The callback stores the edited settings into the publication settings held by the global
        // settings.
        PublicationView dialog = new PublicationView(
                this,
                settings -> getGlobalSettings().getPublicationSettings().save(settings));
        // Passing null centres the dialog on the screen instead of on the main window.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }


    public void activateSportIdentButton(SportIdentPuceView panel,
                                         boolean isSportIdentReaderEnabled,
                                         int hours,
                                         int minutes,
                                         String portCom)
    {

        // When the flag is true, this call stops the result reader, enables the reader button
        // again and puts the panel back in its start state.
        if (isSportIdentReaderEnabled) {
            _desktopView.setEnabledPuceReaderButton(true);
            _sportIdentPuceReaderInResultPanel.stop();
            panel.changeStateToStart();
        } else {
            // A null port shows the no-port error and leaves the reader alone; otherwise the zero
            // time and the port are set before start, which uses them right away.
            if (portCom != null) {
                _sportIdentPuceReaderInResultPanel.setZeroTime(hours, minutes);
                _sportIdentPuceReaderInResultPanel.setPortName(portCom);
                // On a successful start the reader button is disabled and the panel waits for
                // initialization; a failed start shows the bad-port error and leaves the button as
                // it was.
                if (_sportIdentPuceReaderInResultPanel.start()) {
                    _desktopView.setEnabledPuceReaderButton(false);
                    panel.changeStateToWaitForInitialization();
                } else {
                    panel.displayBadPortErrorMessage() ;
                }
            } else {
                panel.displayNoPortErrorMessage();
            }
        }
    }


    public void setZeroHour(int hours)
    {
        // Only the hour part of the raid's zero time changes; setZeroMinute sets the minutes on
        // the same object.
        _raid.getHourZero().setHours(hours);
    }


    public void setZeroMinute(int minutes)
    {
        _raid.getHourZero().setMinutes(minutes);
    }


    public void showSportIdentResultDialog(PuceResult result, boolean isSelectedEquipe, boolean isReadOnly, boolean isReducedResult) 
    {
        SportIdentPuceResultDialog dialog = new SportIdentPuceResultDialog(this, result, isSelectedEquipe, isReadOnly, isReducedResult);
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }


    public boolean backupFolderExists()
    {
        // Only the existence of the configured backup path is checked.
        File dossier = new File(_globalSettings.getBackupDirectoryPath());
        return dossier.exists();
    }


    public void createEquipe(Equipe equipe, String name, String bib, String puces, boolean isNotClassified,
            boolean isAbsentOrAbandon, Categorie category, boolean checkPuceCompatibility, String phone) {

        // A puce ID that notExistsPuceId rejects stops the request before any field of the team
        // changes.
        if (getRaid().notExistsPuceId(puces, equipe)) {

            // New teams go into the variante currently selected in the view.
            ParcoursVariante variante = _desktopView.getSelectedVariante();
            if (checkPuceCompatibility) {
                // The puce field is a comma-separated list and only the whole string is trimmed,
                // so "12, 34" splits into "12" and " 34", with the inner space kept.
                String[] puceIds = puces.trim().split(",");
                StringBuilder errorMessage = new StringBuilder();
                PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
                for (String puce : puceIds) {
                    // The first incompatible puce aborts with its ID and the detail that the
                    // handler wrote into errorMessage.
                    if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce, variante, errorMessage)) {
                        throw new IllegalArgumentException(L10n.getString("equipe_editor.error2", puce, errorMessage));
                    }
                }
            }

            // Fields are written only after the puce checks pass; if addEquipe then fails, the
            // team already holds the new values.
            equipe.setName(name);
            equipe.setBib(bib);
            equipe.setPuceIds(puces);
            equipe.setPhone(phone);
            equipe.setNotClassified(isNotClassified);
            equipe.setAbsent(isAbsentOrAbandon);
            equipe.setCategorie(category);

            if (getRaid().addEquipe(variante, equipe)) {
                // The list is reloaded from the variante's vector so the new team appears, then
                // selected and scrolled into view.
                _desktopView.getEquipeList().setListData(variante.getEquipeVector().getEquipeVector());
                _desktopView.getEquipeList().setSelectedValue(equipe, true);

            } else {
                throw new IllegalArgumentException(L10n.getString("equipe_editor.error6"));
            }

        } else {
            throw new IllegalArgumentException(L10n.getString("equipe_editor.error7"));
        }
    }


    public void modifyEquipe(Equipe equipe, String name, String bib, String puces, boolean isNotClassified,
            boolean isAbsentOrAbandon, Categorie category, boolean checkPuceCompatibility, String phone) {

        if (getRaid().notExistsPuceId(puces, equipe)) {

            JComboBox<Parcours> parcoursComboBox = _desktopView.getParcoursComboBox();

            // Assertions run only with -ea; without them a missing selection fails with a
            // NullPointerException when parcours is used below.
            assert (parcoursComboBox.getSelectedItem() != null);

            Parcours parcours = (Parcours) parcoursComboBox.getSelectedItem();
            // Unlike createEquipe, the variante is the one that holds this team in the selected
            // parcours, not the one selected in the view.
            ParcoursVariante variante = parcours.getVarianteFromEquipe(equipe);

            if (checkPuceCompatibility) {
                String[] puceIds = puces.trim().split(",");
                StringBuilder errorMessage = new StringBuilder();
                PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
                for (String puce : puceIds)
                    if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce, variante, errorMessage))
                        throw new IllegalArgumentException(L10n.getString("equipe_editor.error2", puce, errorMessage));
            }

            // The bib is checked against the variante's teams before any field is written, so this
            // rejection leaves the team unchanged.
            if (variante.getEquipeVector().existsAnotherEquipeWithSameBib(bib, equipe))
                throw new IllegalArgumentException(L10n.getString("equipe_editor.error6"));

            equipe.setName(name);
            equipe.setBib(bib);
            equipe.setPuceIds(puces);
            equipe.setPhone(phone);
            equipe.setNotClassified(isNotClassified);
            equipe.setAbsent(isAbsentOrAbandon);
            equipe.setCategorie(category);

            // The parcours is re-sorted with the view's current sort type because the new name or
            // bib may change the order; the list is only repainted, not reloaded.
            parcours.sortEquipes(_desktopView.getCurrentSelectedType());
            _desktopView.getEquipeList().repaint();
            _desktopView.getEquipeList().setSelectedValue(equipe, true);

        } else {
            throw new IllegalArgumentException(L10n.getString("equipe_editor.error7"));
        }
    }


    public void refreshResultTable()
    {
        _desktopView.refreshResultTable();
    }


    public void addNewParcours(Parcours parcours)
    {
        getRaid().getParcoursVector().addParcours(parcours);
    }


    public Vector<Parcours> getParcoursList()
    {
        return getRaid().getParcoursVector()
                        .getParcoursVector();
    }


    public void updateTeamTotal(int numberOfEquipes)
    {
        _desktopView.getEquipePanel().updateEquipeTotal(numberOfEquipes);
    }


    public MyComboBox<ParcoursVariante> getVarianteComboBox()
    {
        return _desktopView.getVarianteComboBox();
    }


    public void setButtonVisibleIfNewReleaseAvailable(JMenu releaseMenuItem)
    {
        // The check runs on a new thread so the caller does not wait for the server; no reference
        // to the thread is kept.
        Thread t = new Thread(() -> _displayNotificationIfNewReleaseAvailable(releaseMenuItem));
        t.start();
    }

    public ParcoursVariante getVariante(Equipe equipe) {
        JComboBox<Parcours> parcoursComboBox = _desktopView.getParcoursComboBox();

        assert (parcoursComboBox.getSelectedItem() != null);

        Parcours selectedParcours = (Parcours) parcoursComboBox.getSelectedItem();
        ParcoursVariante variante = selectedParcours.getVarianteFromEquipe(equipe);
        // A team not found in the selected parcours gets the view's selected variante instead, so
        // the result is not null when the view has a selection.
        if (variante == null) {
            return _desktopView.getSelectedVariante();
        }
        return variante;
    }

    //-------------------------------------//
    //   Messages from the Puce controller    //
    //-------------------------------------//


    public void showSportIdentResultDialog(PuceResult result, boolean isSelectedEquipe, boolean isReadOnly)
    {
        // The reduced-result choice comes from the global short individual result printing
        // setting.
        showSportIdentResultDialog(result, isSelectedEquipe, isReadOnly, _globalSettings.isShortIndividualResultPrinting());
    }

    public void displayStationStatus(SportIdentStationState status)
    {
       _desktopView.displayStationStatus(status);
    }

    public void updateEquipes()
    {
       _desktopView.updateEquipeList();
    }



    //---------------------//
    //      Other methods      //
    //---------------------//

    public void openRaidFileWithConfirmation(String filename)
    {
        int choice = saveCurrentRaidIfNeeded();
        // The file is opened only after yes or no, that is, any value below CANCEL_OPTION.
        if (choice < JOptionPane.CANCEL_OPTION)
            openRaidFile(filename);
    }


    public void openRaidFile(String filename)
    {
        // Data is reset before reading so nothing from the previous raid stays in the shared Raid;
        // the filename is set first because the reader takes it from the raid.
        getRaid().resetData();
        getRaid().setCurrentFilename(filename);

        RaidFileXmlReader.readRaidFile(getRaid(), getRaid()
                                                                .getCurrentFilename(),
                                                        _globalSettings);

        // Unlike the no-argument openRaidFile, this form catches nothing; displayRecentRaidFiles
        // wraps its call in a try block.
        RecentProjectsFileHandler.addVisitedFileToRecentFiles(filename);

        // The views are refreshed only after the read: categories first, then results, the raid
        // panel and the parcours selection, sized by the number of parcours.
        _desktopView.fillCategoryComboBox();
        _desktopView.refreshResultTable();
        _desktopView.refreshRaidPanel();
        _desktopView.refreshParcoursSelection(getRaid().getParcoursVector()
                                                       .getSize());
        // A freshly loaded raid has no unsaved edits.
        setModified(false);
        _desktopView.update();
    }


    public String [] getRecentRaidFiles()
    {
        return RecentProjectsFileHandler.getRecentFilePaths();
    }


    public void backupCurrentRaid()
    {
        // Same steps as saveCurrentRaid: BackupTask is started, then backup writes on this thread;
        // a missing backup folder shows error2, the same message as a missing raid file.
        if (backupFolderExists()) {

            BackupTask task = new BackupTask(_desktopView);
            task.execute();

            backup();
        } else {
            DesktopView.beep();
            ErrorPane.showMessageDialog(_desktopView.getRootPane(), L10n.getString("desktop_presenter.error2"));
        }
    }


    public void openTimeCalculator()
    {
        JFrame timeCalculator = new TimeCalculator();
        timeCalculator.setLocationRelativeTo(_desktopView);
        timeCalculator.setVisible(true);
    }


    public void openQRCodeGenerator()
    {
        // Parcours names are collected in the raid's order and passed, with the raid name, to the
        // generator.
        List<String> parcoursNames = _getAllParcoursNames();

        JDialog codeGenerator = new QrCodeGenerator(_desktopView, getGlobalSettings(), getRaid().getRaidName(), parcoursNames);
        codeGenerator.setLocationRelativeTo(_desktopView);
        codeGenerator.setVisible(true);
    }


    public boolean hasVariantes()
    {
        // A null selection, as with an empty combo box, gives false instead of failing.
        Parcours parcours = (Parcours) getParcoursComboBox().getSelectedItem();
        return (parcours != null) && parcours.hasVariantes();
    }



    //-------------------//
    //   Privates        //
    //-------------------//

    boolean isModified()
    {
        return _modified;
    }


    public void setModified(boolean value)
    {
        this._modified = value;
    }


    void loadGlobalSettings()
    {
        // Settings are filled in place, so every holder of _globalSettings sees the loaded values.
        PlatformSettingsHandler.loadGlobalSettings(_globalSettings);
    }


    void displayRecentRaidFiles()
    {
        try {
            // The list is updated before its length is read; the dialog shows names and dates, but
            // the returned index is applied to getRecentFilePaths, so both must keep the same
            // order.
            RecentProjectsFileHandler.updateRecentFiles();
            if (RecentProjectsFileHandler.getRecentFilePaths().length != 0) {

                int index = RecentFileDialog.showInputDialog(
                    _desktopView,
                    L10n.getString("desktop_presenter.recent_raids"),
                    RecentProjectsFileHandler.getFileNamesAndDateFromRecentProjectsFile(),
                    L10n.getString("desktop_presenter.open_raid_button"),
                    L10n.getString("desktop_presenter.new_raid_button"),
                    L10n.getString("desktop_presenter.other_raid_button")
                );

                // An index of 0 or more opens that recent file, -1 creates a new raid after
                // confirmation, and any lower value lets the user browse for a file.
                if (index >= 0) {
                    openRaidFile(RecentProjectsFileHandler.getRecentFilePaths()[index]);

                } else if (index == -1) {
                    createNewRaidWithSavingConfirmation();

                } else {
                    _desktopView.selectAndOpenRaidFile();
                }

            } else {
                // With no recent files, a new raid is created directly, with no save confirmation.
                _createNewRaid();
            }

        } catch (Exception e) {
            // Any exception from the dialog, opening or reading ends here and is shown with its
            // message.
            DesktopView.beep();
            ErrorPane.showMessageDialog(_desktopView.getRootPane(), L10n.getString("desktop_presenter.error1", e.getMessage()));
        }
    }


    @VisibleForTesting
    static String _extractVersionNumberFromTarballName(String tarballName) {
        // The version is the second hyphen-separated part, so "app-2.4-bin" gives "2.4"; a name
        // without a hyphen throws ArrayIndexOutOfBoundsException.
        return tarballName.split("-")[1];
    }

    private List<String> _getAllParcoursNames() {
        List<String> parcoursNames = new ArrayList<>();
        for (Parcours parcours : getRaid().getParcoursVector().getParcoursVector()) {
            parcoursNames.add(parcours.getName());
        }
        return parcoursNames;
    }

    private void _createNewRaid() {
        // The shared raid is reset in place, then gets its categories from the settings' template
        // and the localized default name.
        _raid.resetData();
        _raid.setCategorieVector(_globalSettings.getCategoriesTemplateCopy());
        _raid.setRaidName(L10n.getString("desktop_presenter.new_raid"));

        // The view is refreshed after the model is reset, and _modified is cleared last so the new
        // raid counts as saved.
        _desktopView.refreshRaidPanel();
        _desktopView.update();
        _desktopView.cleanResultTable();

        setModified(false);
    }

    private void _displayNotificationIfNewReleaseAvailable(JMenu releaseMenuItem) {
        // A null tarball name skips the notification entirely.
        String tarballName = DistributionServerGateway.getTarballName();
        if (tarballName != null) {
            String versionNumber = _extractVersionNumberFromTarballName(tarballName);
            // A new release is assumed when the tarball's version is not the running version. This
            // is an equality test, not an ordering, so any other version counts.
            if (!versionNumber.equals(IxveTec.SessionLauncher.getVersion())) {
                // Only mousePressed acts: it opens the release dialog with the version found.
                releaseMenuItem.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseClicked(MouseEvent e) { }

                    @Override
                    public void mousePressed(MouseEvent e) {
                        ReleaseDialog dialog = new ReleaseDialog(
                                DesktopPresenter.this,
                                versionNumber
                        );
                        dialog.setLocationRelativeTo(_desktopView);
                        dialog.setVisible(true);
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) { }

                    @Override
                    public void mouseEntered(MouseEvent e) { }

                    @Override
                    public void mouseExited(MouseEvent e) { }
                });

                // The menu stays hidden unless a different version was found. It is shown on the
                // event dispatch thread, since this runs on the release check's own thread.
                SwingUtilities.invokeLater(() -> releaseMenuItem.setVisible(true));
            }
        }
    }
}
