/*
 * Connects the team panel to the rest of the desktop application. It reads the current parcours,
 * variante and etape from the desktop view, opens dialogs (editor, search, bib numbering,
 * displacement, import, chip results) and applies their outcome to the raid model, mostly inside
 * callbacks. After a change it refreshes the JList it shares with the panel view: it replaces the
 * list data, repaints, reselects the first row and updates the team counter. It then marks the
 * raid modified through the desktop presenter.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.MyComboBox;
import fr.ixvetec.model.SortType;
import fr.ixvetec.model.equipe.CsvEquipeHelper;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

final class EquipePanelPresenter {

    private final DesktopPresenter _desktopPresenter;
    private final EquipePanelView _equipePanelView;
    /**
     * The same JList instance that EquipePanelView displays, so setListData here changes what the
     * panel shows.
     */
    private final JList<Equipe> _equipeList;
    private final DesktopView _desktopView;

    EquipePanelPresenter(EquipePanelView panelView,
                         DesktopPresenter desktopPresenter,
                         DesktopView desktopView,
                         JList<Equipe> equipeList) {
        _equipePanelView = panelView;
        _desktopPresenter = desktopPresenter;
        _desktopView = desktopView;
        _equipeList = equipeList;
    }

    /**
     * Selects the first parcours in the desktop combo box. The combo box must hold at least one
     * item, because JComboBox.setSelectedIndex rejects an index that is not below its size.
     */
    public void resetParcoursVarianteComboBox() {
        _desktopPresenter.getParcoursComboBox().setSelectedIndex(0);
    }

    /**
     * True when the team is among the teams with chip results for the etape currently selected in
     * the desktop view. The view uses this to decide whether a right-click opens the results
     * popup.
     */
    public boolean hasResult(Equipe equipe) {
        Vector<Equipe> equipesForEtape = _desktopPresenter.getRaid().getPuceResultVector().
                getEquipesForEtape(_desktopView.getSelectedEtape());
        return equipesForEtape.contains(equipe);
    }

    /**
     * Renumbers every team of the selected parcours, whatever variante is shown. Changes happen
     * only when the dialog's callback fires. Its Object array is cast by position (String,
     * Integer, String), and a value of another type throws ClassCastException. The list is
     * repainted rather than given new data.
     */
    public void numberAllBibs() {
        EquipeVector equipes = _getSelectedParcours().getEquipeVector();
        BibNumberingDialog dialog = new BibNumberingDialog(_desktopView, values -> {
            equipes.renumberEquipeBibs((String) values[0], (Integer) values[1], (String) values[2]);
            _equipeList.repaint();
            _desktopPresenter.setModified(true);
        });
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    /**
     * Exports the teams of the whole raid. Any exception is caught and its message is shown in an
     * error dialog, so callers never see a failure.
     */
    public void exportEquipes(String fileName) {
        try {
            CsvEquipeHelper.exportEquipes(_desktopPresenter.getRaid(), fileName);
        } catch (Exception exception) {
            ErrorPane.showMessageDialog(_desktopView, exception.getMessage());
        }
    }

    /**
     * When the chosen team belongs to no parcours, the callback does nothing. Otherwise it selects
     * the parcours, then the team's variante, then the team itself; the true argument to
     * setSelectedValue scrolls the list to that row.
     */
    public void searchEquipe() {
        var dialog = new EquipeSearchDialogFromEquipeName(_desktopView, _desktopPresenter, equipe -> {
            Parcours parcours = _desktopPresenter.getRaid().getParcoursVector().getParcoursOfEquipe(equipe);
            if (parcours != null) {
                JComboBox<Parcours> comboParcours = _desktopPresenter.getParcoursComboBox();
                comboParcours.setSelectedItem(parcours);
                ParcoursVariante variante = parcours.getVarianteFromEquipe(equipe);
                MyComboBox<ParcoursVariante> varianteComboBox = _desktopPresenter.getVarianteComboBox();
                varianteComboBox.setSelectedValue(variante);
                _desktopPresenter.getEquipeList().setSelectedValue(equipe, true);
            }
        });
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    /**
     * Counts the rows currently displayed, which may be one variante's teams rather than the whole
     * parcours.
     */
    boolean hasEquipes() {
        return _equipeList.getModel().getSize() > 0;
    }

    String getRaidFolderPath() {
        return _desktopPresenter.getRaidFolderPath();
    }

    void setLastOpenDirectory(File path) {
        _desktopPresenter.setLastOpenDirectory(path);
    }

    /**
     * The new team is built around the raid's chip result vector. The callback refreshes the whole
     * panel through update and marks the raid modified. The counter is then read from the selected
     * variante, so a variante must be selected or this line throws a NullPointerException.
     */
    void addEquipe() {
        var editor = new EquipeEditor(_desktopView, _desktopPresenter,
                new Equipe(_desktopPresenter.getRaid().getPuceResultVector()), e -> {
            _equipePanelView.update(_desktopPresenter);
            _desktopPresenter.setModified(true);
        }, true);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
        _equipePanelView.updateEquipeTotal(_getSelectedVariante().getNumberOfEquipes());
    }

    /**
     * The false flag, unlike addEquipe's true, opens the editor on an existing team. The callback
     * only marks the raid modified and does not reload the list.
     */
    void editCurrentSelectedEquipe(Equipe equipe) {
        var editor = new EquipeEditor(_desktopView, _desktopPresenter, equipe,
                e -> _desktopPresenter.setModified(true), false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Does nothing without a selected parcours. The prompt names the team for a single deletion
     * and gives the count otherwise. JOptionPane.OK_OPTION has the same value as YES_OPTION, so
     * answering Yes deletes. The counter is refreshed even when the user declines: from the
     * variante if one is selected, else from the parcours total.
     */
    void deleteCurrentSelectedEquipes(List<Equipe> equipes) {
        if (_getSelectedParcours() != null) {
            int reply = JOptionPane.showConfirmDialog(_desktopView.getRootPane(),
                    equipes.size() == 1 ? L10n.getString("equipe_panel.delete.message1", equipes.get(0)) :
                            L10n.getString("equipe_panel.delete.message2", equipes.size()),
                    L10n.getString("equipe_panel.delete.acknowledgment"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (reply == JOptionPane.OK_OPTION) {
                _deleteEquipesAndRepaint(equipes);
                _desktopPresenter.setModified(true);
            }
            if (_getSelectedVariante() != null) {
                _equipePanelView.updateEquipeTotal(_getSelectedVariante().getNumberOfEquipes());
            } else {
                _equipePanelView.updateEquipeTotal(_getSelectedParcours().getTotalNumberOfEquipes());
            }
        }
    }

    /**
     * Toggles the SportIdent reader. When it is idle, a port must be selected, and the in-use flag
     * is set and the button disabled only if startSportIdentPuce succeeds. Each failure shows its
     * own localized error. When the reader is in use, it is stopped and the icon, flag and button
     * are restored.
     */
    void readSportIdentPuce() {
        if (!_desktopPresenter.getSportIdentPuceReaderInUse()) {
            // Get the selected port
            String port = _desktopView.getSelectedPort();
            if (port != null) {
                _desktopPresenter.setSportIdentPucePortName(port);
                if (_desktopPresenter.startSportIdentPuce()) {
                    // Update "play" button icon
                    _equipePanelView.changePuceReaderIcon("wait-24.png");
                    _desktopPresenter.setSportIdentPuceReaderInUse(true);
                    _desktopView.setButtonSportIdentReaderEnabled(false);
                } else {
                    // Display error message
                    ErrorPane.showMessageDialog(_desktopView, L10n.getString("equipe_panel.chip.error1") );
                }
            } else {
                ErrorPane.showMessageDialog(_desktopView, L10n.getString("equipe_panel.chip.error2") );
            }
        } else {
            // SportIdent puce reader is in use, stop it
            _desktopPresenter.stopSportIdentPuce();
            // Revert back button's icon
            _equipePanelView.changePuceReaderIcon("play-24.png");
            _desktopPresenter.setSportIdentPuceReaderInUse(false);
            _desktopView.setButtonSportIdentReaderEnabled(true);
        }
    }

    /**
     * Offers every SortType with the first preselected. Cancelling returns null and leaves
     * everything unchanged. The sort type is recorded on the desktop view before the selected
     * parcours is sorted and the desktop presenter refreshes the teams.
     */
    void sortEquipes() {
        SortType sortType = (SortType) JOptionPane.showInputDialog(_desktopView.getRootPane(),
                L10n.getString("equipe_panel.sort.message"), L10n.getString("equipe_panel.sort.title"),
                JOptionPane.PLAIN_MESSAGE, null, SortType.values(),
                SortType.values()[0]);
        if (sortType != null) {
            _desktopView.setCurrentSelectedType(sortType);
            _getSelectedParcours().sortEquipes(sortType);
            _desktopPresenter.updateEquipes();
        }
    }

    /**
     * Acts only when at least one row is selected. The move and the modified flag happen only if
     * the dialog returns a target variante.
     */
    void moveEquipesToAnotherParcours(List<Equipe> equipes) {
        if (_equipeList.getSelectedIndex() > -1) {
            // Show pane to select the target variante
            var view = new EquipeDisplacementDialog(_desktopView, _desktopPresenter, equipes,
                    targetVariante -> {
                        _moveEquipesToVariante(equipes, targetVariante);
                        _desktopPresenter.setModified(true);
                    });
            view.setLocationRelativeTo(null);
            view.setVisible(true);
        }
    }

    /**
     * Opens chip result management for this team within the selected parcours and etape.
     */
    void displaySportIdentPuceResults(Equipe equipe) {
        var dialog = new PuceResultManagementDialog(_desktopView, _desktopPresenter,
                _getSelectedParcours(), _desktopView.getSelectedEtape(), equipe);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    void exportEquipeCsvTemplate(String fileName) {
        CsvEquipeHelper.exportEquipesTemplate(fileName);
    }

    void exportPuceCsvTemplate(String fileName) {
        CsvEquipeHelper.exportPucesTemplate(fileName);
    }

    /**
     * Passes this presenter to the dialog so that it can call back importEquipeWithOneFile or
     * importEquipeWithTwoFiles.
     */
    void createEquipeImportDialog() {
        var equipeImportDialog = new EquipeImportDialog(_desktopView, this,
                _desktopPresenter.getRaid().getParcoursVector());
        equipeImportDialog.setLocationRelativeTo(_desktopView);
        equipeImportDialog.setVisible(true);
    }

    /**
     * Imports teams and chips from separate files into the raid, passing the vacant-team map and
     * the chips-per-team count through unchanged. IOException propagates to the calling dialog.
     * The list is then reloaded with the whole selected parcours, not the selected variante.
     */
    void importEquipeWithTwoFiles(String equipeFile, String puceFile,
                                  Map<String, Integer> vacantEquipeParcours, int numberOfPucesPerEquipe)
            throws IOException {
        CsvEquipeHelper.importEquipesAndPuces(_desktopPresenter.getRaid(), equipeFile, puceFile,
                vacantEquipeParcours, numberOfPucesPerEquipe);
        // Refresh equipeListModel with the new data
        Parcours parcours = _getSelectedParcours();
        // Only checked when assertions are enabled; otherwise a null parcours fails on the next
        // line.
        assert parcours != null;
        _equipeList.setListData(parcours.getEquipeVector().getEquipeVector());
        _equipeList.repaint();
        if (_equipeList.getModel().getSize() > 0) {
            _equipeList.setSelectedIndex(0);
        }
        _desktopPresenter.setModified(true);
    }

    /**
     * Same refresh as the two-file import, after the teams are read from one file.
     */
    void importEquipeWithOneFile(String fileName) throws IOException {
        CsvEquipeHelper.importEquipesUniqueFile(_desktopPresenter.getRaid(), fileName);
        // Refresh equipeListModel with the new data
        Parcours parcours = _getSelectedParcours();
        assert parcours != null;
        _equipeList.setListData(parcours.getEquipeVector().getEquipeVector());
        _equipeList.repaint();
        if (_equipeList.getModel().getSize() > 0) {
            _equipeList.setSelectedIndex(0);
        }
        _desktopPresenter.setModified(true);
    }

    /**
     * Removes each team from the selected parcours, which must not be null, then rebuilds the
     * list.
     */
    private void _deleteEquipesAndRepaint(List<Equipe> equipes) {
        Parcours parcours = _getSelectedParcours();
        for (Equipe equipe : equipes) {
            parcours.removeEquipe(equipe);
        }
        // setListData replaces the list model and drops the old selection before the first row is
        // reselected. The list shows the selected variante, or the whole parcours without one.
        _equipeList.setListData(_getSelectedVariante() == null ? parcours.getEquipeVector().getEquipeVector()
                : _getSelectedVariante().getEquipeVector().getEquipeVector());
        _equipeList.repaint();
        // An empty list gets -1 so that no selection remains; otherwise the first row is selected.
        if (_equipeList.getModel().getSize() == 0) {
            _equipeList.setSelectedIndex(-1);
        } else {
            _equipeList.setSelectedIndex(0);
        }
    }

    /**
     * For each team, finds its current variante in the selected parcours and skips the team if it
     * is already in the target. Otherwise it transfers the team to the target, drops the team's
     * chip results from the raid, and removes it from the source variante's vector.
     */
    private void _moveEquipesToVariante(List<Equipe> equipes, ParcoursVariante targetVariante) {
        Parcours sourceParcours = _getSelectedParcours();

        for (Equipe equipe : equipes) {
            ParcoursVariante sourceVariante = sourceParcours.getVarianteFromEquipe(equipe);
            if (!targetVariante.equals(sourceVariante)) {
                targetVariante.transferEquipe(equipe);
                // Remove PuceResult for this team
                _desktopPresenter.getRaid().removePuceResultForEquipe(equipe);
                sourceVariante.getEquipeVector().removeEquipe(equipe);
            }
        }
        // Update equipe List, refresh screen
        if (_getSelectedVariante() == null) {
            _equipeList.setListData(_getSelectedParcours().getEquipeVector().getEquipeVector());
            _equipePanelView.updateEquipeTotal(_getSelectedParcours().getTotalNumberOfEquipes());
        } else {
            _equipeList.setListData(_getSelectedVariante().getEquipeVector().getEquipeVector());
            _equipePanelView.updateEquipeTotal(_getSelectedVariante().getNumberOfEquipes());
        }
        _equipeList.setSelectedIndex(_equipeList.getModel().getSize() > 0 ? 0 : -1);
    }

    /**
     * Read from the desktop view on every call, so it always reflects the current combo box state.
     */
    private ParcoursVariante _getSelectedVariante() {
        return _desktopView.getSelectedVariante();
    }

    private Parcours _getSelectedParcours() {
        return _desktopView.getSelectedParcours();
    }

}
