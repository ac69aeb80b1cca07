/*
 * Builds and hosts the main window: a menu bar over a vertical split, with the raid editing area
 * on top and the result view below. A DesktopPresenter is created first with this frame, and every
 * sub-view is given it. The frame exposes its selection widgets and state setters so the presenter
 * can read and drive the UI. Sub-views that implement StatefulComponent are registered as
 * observers, and each gets update(presenter) when initialise or update runs. The parcours combo
 * box, epreuve list and etape combo box are shared by the raid and result views, so a selection
 * made in one is seen by both.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.equipe_panel.EquipePanelView;
import fr.ixvetec.desktop.file_panel.FilePanelView;
import fr.ixvetec.desktop.raid_panel.RaidView;
import fr.ixvetec.desktop.result_panel.ResultView;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceView;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.MyComboBox;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.model.SortType;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

@ExcludeFromJacocoGeneratedReport
public final class DesktopView extends JFrame {

    /**
     * Receives the user's actions and supplies the raid data; most methods of this frame forward
     * to it.
     */
    private final transient DesktopPresenter _presenter;

    /**
     * These widgets are created here rather than in the sub-views so the same instances can be
     * handed to several views; the parcours, epreuve and etape ones reach both RaidView and
     * ResultView.
     */
    private final javax.swing.JList<fr.ixvetec.model.epreuve.Epreuve>          _epreuveList        = new javax.swing.JList<>();
    private final javax.swing.JComboBox<fr.ixvetec.model.parcours.Parcours>    _parcoursComboBox   = new javax.swing.JComboBox<>();
    /**
     * The string given to build is the text of the combo box's unselectable item; elsewhere in
     * this class a null selected value means no variante was chosen.
     */
    private final MyComboBox<fr.ixvetec.model.parcours.ParcoursVariante>       _varianteComboBox   =
            MyComboBox.build(L10n.getString("raid_panel.variante.unselectable_item"));
    private final javax.swing.JList<fr.ixvetec.model.equipe.Equipe>            _equipeList         = new javax.swing.JList<>();
    private final javax.swing.JList<fr.ixvetec.model.balise.Balise>            _baliseList         = new javax.swing.JList<>();
    private final javax.swing.JComboBox<fr.ixvetec.model.etape.Etape>          _etapeComboBox      = new javax.swing.JComboBox<>();
    private final javax.swing.JComboBox<fr.ixvetec.model.categorie.Categorie>  _categorieComboBox  = new javax.swing.JComboBox<>();

    /**
     * Filled in the order the views are built (menu bar, file panel, SportIdent view, equipe
     * panel, raid view, result view), and _notifyObservers updates them in that order.
     */
    private final List<StatefulComponent> _observers = new ArrayList<>();

    private EquipePanelView _equipePanelView;
    private FilePanelView   _filePanelView;
    private ResultView      _resultView;
    private SportIdentPuceView _sportIdentView;
    /**
     * Starts as DOSSARD and changes only through setCurrentSelectedType.
     */
    private SortType _currentSelectedType = SortType.DOSSARD;

    // =================================================================================================================
    // CONSTRUCTOR
    // =================================================================================================================

    public DesktopView() {
        // Must come before _initializeUI, because every sub-view is constructed with the
        // presenter.
        _presenter = new DesktopPresenter(this);

        _initializeUI();

        // Filled after the UI is built, from the raid the presenter holds at construction time.
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getParcoursVector().getParcoursVector()));

        // Packs again now that the combo box has items, so the layout can take their size into
        // account.
        pack();
    }

    // =================================================================================================================
    // PUBLIC METHODS
    // =================================================================================================================

    public fr.ixvetec.model.parcours.Parcours getSelectedParcours() {
        // Null when nothing is selected, for example after refreshParcoursSelection(0) or
        // refreshRaidPanel.
        return (fr.ixvetec.model.parcours.Parcours) _parcoursComboBox.getSelectedItem();
    }

    public javax.swing.JComboBox<fr.ixvetec.model.parcours.Parcours> getParcoursComboBox() {
        return _parcoursComboBox;
    }


    public MyComboBox<fr.ixvetec.model.parcours.ParcoursVariante> getVarianteComboBox() {
        return _varianteComboBox;
    }

    public javax.swing.JList<fr.ixvetec.model.equipe.Equipe> getEquipeList() {
        return _equipeList;
    }

    public fr.ixvetec.model.etape.Etape getSelectedEtape() {
        return (fr.ixvetec.model.etape.Etape) _etapeComboBox.getSelectedItem();
    }

    public String getSelectedPort() {
        return _sportIdentView.getSelectedPort();
    }

    /**
     * Meant to be called once after construction. Settings load first. With null or empty args the
     * recent raid files are shown; otherwise only the first argument is opened as a raid file.
     * Observers are notified last so that they see the resulting state.
     */
    public void initialise(final String[] args) {

        _presenter.loadGlobalSettings();

        if ((args == null) || (args.length <= 0)) {
            _presenter.displayRecentRaidFiles();
        } else {
            _presenter.openRaidFile(args[0]);
        }
        _notifyObservers();
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    public void refreshResultTable() {
        // The SportIdent view's time is set from the raid's hour zero before the results are
        // redrawn.
        _sportIdentView.setTime(_presenter.getRaid().getHourZero());
        _resultView.refreshResultTable();
    }

    public void setButtonSportIdentReaderEnabled(final boolean value) {
        _sportIdentView.setSportIdentReaderButtonEnabled(value);
    }

    public void repaintEquipeList() {
        _equipeList.repaint();
    }

    public boolean configureGlobalSettings() {
        return _presenter.configureGlobalSettings();
    }

    public void initializeGlobalSettings() {
        _presenter.initializeGlobalSettings();
    }

    public fr.ixvetec.model.parcours.ParcoursVariante getSelectedVariante() {
        fr.ixvetec.model.parcours.ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
        // With no variante chosen, a parcours that has exactly one variante yields that variante;
        // with none or several, the result stays null.
        if (variante == null && getSelectedParcours().getVarianteVector().getSize() == 1) {
            variante = getSelectedParcours().getVarianteVector().getVarianteParcoursVector().get(0);
        }
        return variante;
    }

    public javax.swing.JList<fr.ixvetec.model.balise.Balise> getBaliseList() {
        return _baliseList;
    }

    public void update() {
        // Public way for the presenter to push its state to every registered view.
        _notifyObservers();
    }

    public EquipePanelView getEquipePanel() {
        return _equipePanelView;
    }



    // =================================================================================================================
    // PACKAGE PRIVATE METHODS
    // =================================================================================================================

    void fillCategoryComboBox() {
        _resultView.fillCategoryComboBox();
    }

    /**
     * A positive size selects the first parcours; zero or less clears the selection with index -1,
     * so getSelectedParcours then returns null.
     */
    void refreshParcoursSelection(int size) {
        if (size > 0) {
            _parcoursComboBox.setSelectedIndex(0);
        } else {
            _parcoursComboBox.setSelectedIndex(-1);
        }
    }

    void setEnabledPuceReaderButton(boolean value) {
        _equipePanelView.setEnabledPuceReaderButton(value);
    }

    void setSavingStateToRunning() {
        _filePanelView.setSavingOkState();
    }

    void setSavingStateToNormal() {
        _filePanelView.setSavingNormalState();
    }

    void setBackupStateToRunning() {
        _filePanelView.setBackupOkState();
    }

    void setBackupStateToNormal() {
        _filePanelView.setBackupNormalState();
    }

    SortType getCurrentSelectedType() {
        return _currentSelectedType;
    }

    public void setCurrentSelectedType(SortType value) {
        _currentSelectedType = value;
    }

    /**
     * Handles two modes: the SportIdent view's reader, checked first, and otherwise the equipe
     * panel's puce reader when the presenter reports it in use. READY puts that control into its
     * stop state. FAILED shows the connection error and queues activateSportIdentButton or
     * readSportIdentPuce with invokeLater, so it runs after the current event. Other statuses, or
     * neither mode active, change nothing.
     */
    void displayStationStatus(SportIdentStationState status) {
        if (_sportIdentView.isSportIdentReaderEnabled()) {
            if (status == SportIdentStationState.READY) {
                _sportIdentView.changeStateToStop();
            } else if (status == SportIdentStationState.FAILED) {
                ErrorPane.showMessageDialog(this, L10n.getString("sport_ident_connection_error"));
                SwingUtilities.invokeLater(() -> _sportIdentView.activateSportIdentButton());
            }
        } else if (_presenter.getSportIdentPuceReaderInUse()) {
            if (status == SportIdentStationState.READY) {
                _equipePanelView.changePuceReaderIcon("stop-24.png");
            } else if (status == SportIdentStationState.FAILED) {
                ErrorPane.showMessageDialog(this, L10n.getString("sport_ident_connection_error"));
                SwingUtilities.invokeLater(() -> _equipePanelView.readSportIdentPuce());
            }
        }
    }

    void updateEquipeList() {
        // Checked only when assertions are enabled; the code below casts and dereferences the
        // selected parcours.
        assert _parcoursComboBox.getSelectedItem() != null;
        // A chosen variante narrows the list to its own teams; otherwise every team of the
        // parcours is listed.
        if(_varianteComboBox.getSelectedItemValue() == null) {

            _equipeList.setListData(((fr.ixvetec.model.parcours.Parcours)_parcoursComboBox.getSelectedItem()).getEquipeVector().getEquipeVector());
        } else {
            _equipeList.setListData(_varianteComboBox.getSelectedItemValue().getEquipeVector().getEquipeVector());
        }
        if (_equipeList.getModel().getSize() > -1) {
            _equipeList.setSelectedIndex(0);
        }
    }

    void cleanResultTable() {
        _resultView.cleanTable();
    }

    int savingCurrentRaidConfirmationDialog() {
        // Asks only when the raid has unsaved changes, returning YES_OPTION, NO_OPTION or
        // CANCEL_OPTION, or CLOSED_OPTION if the dialog is closed. An unmodified raid returns
        // NO_OPTION, the same answer as declining to save.
        if (_presenter.isModified()) {
            return JOptionPane.showConfirmDialog(getRootPane(),
                    L10n.getString("desktop_quit_confirmation_message"),
                    L10n.getString("desktop_quit_confirmation_title"),
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        return JOptionPane.NO_OPTION;
    }

    void selectAndOpenRaidFile() {
        // Starts in the presenter's raid folder and lists only files with the grd extension.
        JFileChooser chooser = new JFileChooser(new File(_presenter.getRaidFolderPath()));

        FileFilter filter = new FileNameExtensionFilter(L10n.getString("grd_file.description"), "grd");
        chooser.setFileFilter(filter);

        int choice = chooser.showOpenDialog(this);

        // Cancel or an error leaves everything unchanged. On approval the directory is recorded
        // before the file is opened by its absolute path.
        if (choice == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            _presenter.setLastOpenDirectory(chooser.getSelectedFile());
            _presenter.openRaidFile(filename);
        }
    }


    void quit() {
        // Switching to DISPOSE_ON_CLOSE before dispose releases the frame; cancelQuit restores
        // DO_NOTHING_ON_CLOSE so the window stays open after a quit is declined.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dispose();
    }

    void cancelQuit() {
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    void refreshRaidPanel() {
        // Clearing the selection leaves getSelectedParcours null until something selects again.
        _parcoursComboBox.repaint();
        _parcoursComboBox.setSelectedIndex(-1);
    }

    // =================================================================================================================
    // PRIVATE METHODS
    // =================================================================================================================

    private void _notifyObservers() {
        // Each observer receives the presenter and reads what it needs from it.
        for (StatefulComponent observer: _observers) {
            observer.update(_presenter);
        }
    }

    private void _addObserver(final StatefulComponent item) {
        _observers.add(item);
    }

    private void _initializeUI() {
        // The frame starts at 1069 by 727. _getMainPane reads this height to place its divider, so
        // the size must be set before setContentPane.
        setSize(1069, 727);
        setMinimumSize(new java.awt.Dimension(820, 400));
        // Closing the window does nothing on its own; the listener below hands the close to the
        // presenter's quit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        DesktopMenuBar menuBar = new DesktopMenuBar(this, _presenter);
        setJMenuBar(menuBar);
        _addObserver(menuBar);

        setContentPane(_getContentPane());

        this.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent evt) {
                _presenter.quit();
            }
        });

        pack();
    }

    private JPanel _getContentPane() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(_getMainPane(), BorderLayout.CENTER);
        return panel;
    }

    private JSplitPane _getMainPane() {
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _createRaidTabbedPane(), _createResultTabbedPane());
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(30);
        // Uses the 727-pixel height set in _initializeUI: (727 - 30) × 0.7 = 487.9, truncated to
        // 487, which gives the raid area about 70% of the height.
        splitPane.setDividerLocation((int)((getHeight() - splitPane.getDividerSize()) * 0.7));
        return splitPane;
    }

    private javax.swing.JComponent _createRaidTabbedPane() {
        JPanel raidPanel = new JPanel(new BorderLayout());

        // Stored in a field because the saving and backup state setters delegate to it.
        _filePanelView = new FilePanelView(_presenter);
        _addObserver(_filePanelView);
        raidPanel.add(_filePanelView, BorderLayout.WEST);

        JPanel equipeFeatures = new JPanel();
        equipeFeatures.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        _sportIdentView = new SportIdentPuceView(_presenter);
        _addObserver(_sportIdentView);

        // Gets this frame and the shared team list, which RaidView also receives below.
        _equipePanelView = new EquipePanelView(this, _presenter, _equipeList);
        _addObserver(_equipePanelView);

        // The constraints object is reused. weightx 1.0 stays for both rows, but weighty is 0 for
        // the SportIdent row, so only the equipe panel in row 1 grows vertically.
        c.weightx = 1.0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        equipeFeatures.add(_sportIdentView, c);

        c.weighty = 1.0;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        equipeFeatures.add(_equipePanelView, c);

        // Gets the shared selection widgets; the same parcours, epreuve and etape instances are
        // also passed to ResultView.
        RaidView raidView = new RaidView(_presenter, _equipeList, _parcoursComboBox,
                        _varianteComboBox ,_epreuveList, _etapeComboBox, _baliseList);

        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, equipeFeatures, raidView);
        _addObserver(raidView);
        pane.setOneTouchExpandable(true);
        pane.setContinuousLayout(true);
        pane.setDividerSize(30);
        raidPanel.add(pane, BorderLayout.CENTER);
        return raidPanel;
    }

    //---- Create the result panel ----
    private JPanel _createResultTabbedPane() {
        // Gets this frame, the shared parcours, epreuve and etape widgets, and the categorie combo
        // box, which no other view receives.
        _resultView = new ResultView(this, _presenter, _parcoursComboBox, _epreuveList, _etapeComboBox, _categorieComboBox);
        _addObserver(_resultView);
        return _resultView;
    }
}
