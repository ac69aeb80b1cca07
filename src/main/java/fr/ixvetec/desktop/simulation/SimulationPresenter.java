/*
 * Drives the simulation window: it reads the current parcours, etape and equipe selections
 * directly from the Swing widgets it shares with the views, passes them to a ResultData built from
 * the raid, and pushes the outcome back to the screen. Actions that change data run, where they
 * apply, in one order: update ResultData, reload the team list from the parcours, render the
 * selected team's result with updateResult, refresh the classification table, then let the view
 * recompute button states. No copy of the selection is kept, so every call sees the widgets' state
 * at that moment.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.result.puce.PuceResult;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

final class SimulationPresenter {
    private final SimulationView _view;
    private final ResultData _resultData;
    /**
     * These are the same widget instances the view and GenerationView display, so their selection
     * is the presenter's only source of truth.
     */
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JComboBox<Etape> _etapeComboBox;
    private final JList<Equipe> _equipeList;

    SimulationPresenter(
        SimulationView view, Raid raid,
        JComboBox<Parcours> parcoursComboBox,
        JComboBox<Etape> etapeComboBox,
        JList<Equipe> equipeList
    ) {
        _view = view;
        // ResultData is built once per presenter from the raid, and every query and change below
        // goes through it.
        _resultData = new ResultData(raid);
        _parcoursComboBox = parcoursComboBox;
        _etapeComboBox = etapeComboBox;
        _equipeList = equipeList;
    }

    Vector<Parcours> getParcoursVector() {
        return _resultData.getParcoursVector();
    }

    List<Categorie> getCategorieVector() {
        return _resultData.getCategorieVector();
    }

    /**
     * Uses whatever etape and category are selected at call time; JComboBox.getSelectedItem
     * returns null when nothing is selected, and that null is passed on unchanged.
     */
    EtapeResult createEtapeResult(JComboBox<Categorie> categoryComboBox) {
        return _resultData.createEtapeResult(
            (Etape) _etapeComboBox.getSelectedItem(), (Categorie) categoryComboBox.getSelectedItem());
    }

    ParcoursResult createParcoursResult(JComboBox<Categorie> categoryComboBox) {
        return _resultData.createParcours(
            (Parcours) _parcoursComboBox.getSelectedItem(), (Categorie) categoryComboBox.getSelectedItem());
    }

    /**
     * Swing reports -1 when nothing is selected, so any index of 0 or more means a selection
     * exists.
     */
    boolean isEtapeSelected() {
        return _etapeComboBox.getSelectedIndex() > -1;
    }

    /**
     * Counts the items in the list model, not the selected ones.
     */
    boolean isNotEmptyEquipeList() {
        return _equipeList.getModel().getSize() > 0;
    }

    boolean isEquipeSelected() {
        return _equipeList.getSelectedIndex() > -1;
    }

    /**
     * Requires a selected parcours; the assert checks this only when assertions are enabled.
     * Emptying the team list leaves no team selected, so updateResult then clears the result pane.
     */
    void clearResultsForCurrentParcours() {
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert (parcours != null);
        _resultData.clearData(parcours);
        _equipeList.setListData(new Vector<>());
        updateResult();
        refreshResultTable();
        _view.updateButtonState();
    }

    /**
     * Does nothing unless an etape and a team are both selected and ResultData holds a puce result
     * for that pair; the pane, table and buttons are refreshed once setVisible returns.
     */
    void editResult() {
        if (isEtapeSelected() && isEquipeSelected()) {
            PuceResult puceResult = _resultData.getPuceResult(
                    (Etape) _etapeComboBox.getSelectedItem(), _equipeList.getSelectedValue());
            if (puceResult != null) {
                RandomResultEditor dialog = new RandomResultEditor(_view, puceResult);
                dialog.setLocationRelativeTo(IxveTec.getRootFrame());
                dialog.setVisible(true);
                updateResult();
                refreshResultTable();
                _view.updateButtonState();
            }
        }
    }

    void deleteResult() {
        if (_isParcoursSelected() && isEtapeSelected() && isEquipeSelected()) {
            assert (_etapeComboBox.getSelectedItem() != null);
            assert (_equipeList.getSelectedValue() != null);
            assert (_parcoursComboBox.getSelectedItem() != null);

            // The confirmation is asked, and the delete done, only when the selected team already
            // has a puce result.
            if (_resultData.existsPuceResult(_equipeList.getSelectedValue())) {
                int reply = JOptionPane.showConfirmDialog(
                    _view.getRootPane(),
                    L10n.getString("simulator.delete.confirmation_message"),
                    L10n.getString("simulator.delete.confirmation_title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                );
                if (reply == JOptionPane.YES_OPTION) {
                    // The team is removed from the team vector of the variante that contains it,
                    // not from the parcours-level vector read back below.
                    EquipeVector equipes = ((Parcours) _parcoursComboBox.getSelectedItem())
                                                .getVarianteFromEquipe(_equipeList.getSelectedValue())
                                                .getEquipeVector();
                    _resultData.removeEquipe(equipes, _equipeList.getSelectedValue());
                    Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
                    // setListData installs a new model, which clears the list selection, so
                    // updateResult shows an empty result pane after a delete.
                    _equipeList.setListData(selectedParcours.getEquipeVector().getEquipeVector());
                    updateResult();
                    refreshResultTable();
                    _view.updateButtonState();
                }
            }
        }
    }

    /**
     * Even when no parcours is selected, the result pane and table are still refreshed.
     */
    void selectParcours() {
        if (_isParcoursSelected()) {
            assert (_parcoursComboBox.getSelectedItem() != null);
            Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
            // A DefaultComboBoxModel built from a non-empty vector selects its first element, so
            // an etape is selected at once; the new team list has no selection, so the pane stays
            // empty until a team is picked.
            _etapeComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getEtapeVector()));
            _equipeList.setListData(selectedParcours.getEquipeVector().getEquipeVector());
        }
        updateResult();
        refreshResultTable();
    }

    void updateResult() {
        if (isEtapeSelected() && isEquipeSelected()) {
            Equipe equipe = _equipeList.getSelectedValue();
            Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            // HTML for the selected team on the selected etape; if either is missing, null is sent
            // instead, so the view shows no result.
            String htmlCode = _resultData.getPuceResultAsHtml(etape, equipe);
            _view.updateResultView(htmlCode);
        } else {
            _view.updateResultView(null);
        }
        // Repaints so the list cells redraw against data that may have just changed.
        _equipeList.repaint();
    }

    /**
     * Opens the generator only when a parcours and an etape are selected; button states are
     * recomputed after setVisible returns.
     */
    void addRandomResults() {
        if (_isParcoursSelected() && isEtapeSelected()) {
            RandomResultGeneratorDialog dialog = new RandomResultGeneratorDialog(_view, this);
            dialog.setLocationRelativeTo(_view);
            dialog.setVisible(true);
            _view.updateButtonState();
        }
    }

    void refreshResultTable() {
        _view.refreshClassificationTable();
    }

    /**
     * The arguments go unchanged to ResultData for the selected parcours; button states are not
     * updated here, because addRandomResults does that after its dialog.
     */
    void generateRandomResults(
        int totalEquipesToGenerate,
        int totalRandomPmToGenerate,
        Set<Integer> codesToBeSetAsPm,
        Date startTime,
        Date timeGapBetweenBalises
    ) {
        if (_isParcoursSelected()) {
            Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert (parcours != null);
            _resultData.generateResultsToEquipes(
                parcours,
                totalEquipesToGenerate,
                totalRandomPmToGenerate,
                codesToBeSetAsPm,
                startTime,
                timeGapBetweenBalises
            );
            // Reloading the list drops the selection, so the result pane is cleared.
            _equipeList.setListData(parcours.getEquipeVector().getEquipeVector());
            updateResult();
            refreshResultTable();
        }
    }

    private boolean _isParcoursSelected() {
        return _parcoursComboBox.getSelectedIndex() > -1;
    }
}
