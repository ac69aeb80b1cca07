/*
 * Builds a vertical column of icon buttons for new, open, save, manual backup, the
 * automatic-backup toggle and CSV export, and wires each one to a FilePanelPresenter created in
 * the constructor. A click flows from a button listener into the presenter, which forwards it to
 * the desktop presenter. Results come back as calls that swap button icons and tooltips. Beyond
 * the button references, the only state held here is the backup interval in minutes: the frequency
 * dialog sets it and the presenter reads it back. The save, backup and toggle buttons are kept in
 * fields because later state changes must reach them.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A panel which provides to the user all the icons buttons related to the management of raids (i.e. creation,
 * opening, saving and backup).
 */
@ExcludeFromJacocoGeneratedReport
public final class FilePanelView extends JPanel implements StatefulComponent {
    /**
     * Built with this view so the presenter can call back into the icon-switching methods;
     * transient keeps it out of the panel's serialized form.
     */
    private final transient FilePanelPresenter _presenter;
    private JButton _saveButton;
    private JButton _backupButton;
    /**
     * Interval for automatic saving, starting at 1 minute; the frequency dialog opens on this
     * value, and the interval changes only when that dialog returns a positive number.
     */
    private int _backupFrequencyInMn = 1;
    private JButton _startBackupButton;

    /**
     * Assigns the presenter, then builds the buttons, whose listeners read _presenter when
     * clicked.
     */
    public FilePanelView(DesktopPresenter desktopPresenter) {
        _presenter = new FilePanelPresenter(this, desktopPresenter);
        _initializeUI();
    }

    /**
     * Each call loads the success image from the classpath; setSavingNormalState puts the default
     * save image back the same way.
     */
    public void setSavingOkState() {
        _saveButton.setIcon(
                new ImageIcon(
                        this.getClass().getClassLoader().getResource("fr/ixvetec/icon/success-24.png")
                )
        );
    }

    public void setSavingNormalState() {
        _saveButton.setIcon(
                new ImageIcon(
                        this.getClass().getClassLoader().getResource("fr/ixvetec/icon/save-24.png")
                )
        );
    }

    @Override
    public void update(DesktopPresenter presenter) {
        // Nothing to do.
    }

    /**
     * The three backup states swap the manual backup button's icon between the success, error and
     * default images, each loaded through DesktopView's class loader.
     */
    public void setBackupOkState() {
        _backupButton.setIcon(
                new ImageIcon(
                        DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/success-24.png")

                )
        );
    }

    void setBackupNotOkState() {
        _backupButton.setIcon(
                new ImageIcon(
                        DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/error-24.png")
                )
        );
    }

    public void setBackupNormalState() {
        _backupButton.setIcon(
                new ImageIcon(
                        DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/backup-24.png")
                )
        );
    }

    int getBackupFrequencyInMn() {
        return _backupFrequencyInMn;
    }

    /**
     * Gives the toggle its running look, a stop icon and stop tooltip; the presenter calls this
     * after a task has been started.
     */
    void startBackupButton() {
        _startBackupButton.setIcon(
                new ImageIcon(
                        DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/stop-backup-24.png")
                )
        );
        _startBackupButton.setToolTipText(L10n.getString("file_panel.backup.stop"));
    }

    /**
     * Restores the idle look after the presenter stops the task; it uses the start tooltip key
     * rather than the general tooltip set when the button was created.
     */
    void stopBackupButton() {
        _startBackupButton.setIcon(
                new ImageIcon(
                        DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/start-backup-24.png")
                )
        );
        _startBackupButton.setToolTipText(L10n.getString("file_panel.backup.start"));
    }

    /**
     * Opens the frequency dialog on the current interval. A positive answer such as 5 becomes the
     * new interval and true is returned; 0 from cancel leaves the interval as it was and returns
     * false.
     */
    boolean chooseFrequencyDialog() {
        // The cast expects the root pane's parent to be a JFrame, which holds when this panel sits
        // in a frame.
        var frequencyDialog = new FrequencyDialog((JFrame) getRootPane().getParent(), _backupFrequencyInMn);
        int frequency = frequencyDialog.showDialog();
        if (frequency > 0) {
            _backupFrequencyInMn = frequency;
            return true;
        }

        return false;
    }

    private void _initializeUI() {
        // The inner panel stacks the buttons top to bottom, with a light gray line outside and
        // 20/10/10/10 pixels of padding inside; separators split the file actions, the backup
        // actions and the export.
        var empty = BorderFactory.createEmptyBorder(20, 10, 10, 10);
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        var line = new LineBorder(Color.LIGHT_GRAY, 1, false);
        panel.setBorder(BorderFactory.createCompoundBorder(line, empty));
        panel.add(_createNewFileButton());
        panel.add(_createOpenFileButton());
        panel.add(_createSaveFileButton());
        panel.add(new JSeparator());
        panel.add(_createBackupButton());
        panel.add(_createStartBackupButton());
        panel.add(new JSeparator());
        panel.add(_createExportToCsvButton());
        add(panel);
    }

    private JButton _createNewFileButton() {
        var button = new IconButton("new-24.png");
        button.setToolTipText(L10n.getString("file_panel.new"));
        button.addActionListener(e -> _presenter.createNewRaidFile());
        return button;
    }

    private JButton _createOpenFileButton() {
        final JButton button = new IconButton("open-24.png");
        button.setToolTipText(L10n.getString("file_panel.open"));
        button.addActionListener(e -> _presenter.openRaidFile());
        return button;
    }

    private JButton _createSaveFileButton() {
        // Kept in a field so setSavingOkState and setSavingNormalState can change its icon later.
        _saveButton = new IconButton("save-24.png");
        _saveButton.setToolTipText(L10n.getString("file_panel.save"));
        _saveButton.addActionListener(e -> _presenter.saveCurrentRaid());
        return _saveButton;
    }

    private JButton _createBackupButton() {
        // Kept in a field for the backup-state icon changes; a click asks for an immediate backup
        // of the current raid.
        _backupButton = new IconButton("backup-24.png");
        _backupButton.setToolTipText(L10n.getString("file_panel.backup"));
        _backupButton.addActionListener(e -> _presenter.backupCurrentRaid());
        return _backupButton;
    }

    private JButton _createExportToCsvButton() {
        var button = new IconButton("export-csv-24.png");
        button.setToolTipText(L10n.getString("file_panel.export.tooltip"));
        // The chooser opens in the raid folder and lists .csv files. The filter only limits what
        // is listed, so the chosen path is passed on as it is and the presenter applies the
        // extension check.
        button.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
            chooser.setFileFilter(filter);
            chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
            int returnVal = chooser.showSaveDialog(this);
            // Cancel or an error in the chooser leaves the export undone.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                _presenter.exportToCsv(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        return button;
    }

    private JButton _createStartBackupButton() {
        // One button both starts and stops automatic saving; the presenter picks which from
        // whether a task is running.
        _startBackupButton = new IconButton("start-backup-24.png");
        _startBackupButton.setToolTipText(L10n.getString("file_panel.backup.tooltip"));
        _startBackupButton.addActionListener(action -> _presenter.startOrStopBackup());
        return _startBackupButton;
    }
}
