/*
 * Backs the raid panel of a Swing desktop app. It reacts to user actions on a chain of selectors:
 * parcours, then variante, then etape, then epreuve, then balise. Each action changes the model
 * objects picked in those widgets and then refills the widgets further down the chain, resetting
 * their selection to the first entry or to none. Add and edit actions open an editor dialog and
 * hand it a lambda that applies the result to the model, refreshes the widgets and calls
 * setModified(true). The injected combo boxes and lists are the only shared state, and every
 * method reads the current selection from them rather than keeping its own.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.MyComboBox;
import fr.ixvetec.model.SortType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.epreuve.CsvEpreuveHelper;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.epreuve.StandardEpreuveFactory;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Keeps no model reference of its own: the Parcours, ParcoursVariante, Etape and Epreuve being
 * worked on are always taken from the widgets' current selection, so methods below assume the
 * relevant widget already has an item selected unless they check an index first.
 */
final class RaidPresenter {

    /**
     * Supplies the frame, the Raid, global settings and the shared refresh calls (update,
     * refreshResultTable, updateTeamTotal) that keep the rest of the desktop in line with this
     * panel.
     */
    private final DesktopPresenter _desktopPresenter;
    private final RaidView _raidView;
    private final JList<Equipe> _equipeList;
    private final JList<Epreuve> _epreuveList;
    private final JList<Balise> _baliseList;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final MyComboBox<ParcoursVariante> _varianteComboBox;
    private final JComboBox<Etape> _etapeComboBox;

    /**
     * Only stores the widgets built by the view; no listener is attached and no model is loaded
     * here, so the widgets stay as the view left them until a select method runs.
     */
    RaidPresenter(RaidView raidView, DesktopPresenter desktopPresenter,
                  JList<Equipe> equipeList,
                  JComboBox<Parcours> parcoursComboBox,
                  MyComboBox<ParcoursVariante> varianteComboBox,
                  JList<Epreuve> epreuveList,
                  JComboBox<Etape> etapeComboBox,
                  JList<Balise> baliseList) {
        _raidView = raidView;
        _desktopPresenter = desktopPresenter;
        _equipeList = equipeList;
        _parcoursComboBox = parcoursComboBox;
        _varianteComboBox = varianteComboBox;
        _epreuveList = epreuveList;
        _etapeComboBox = etapeComboBox;
        _baliseList = baliseList;
    }

    public MyComboBox<ParcoursVariante> getVarianteComboBox() {
        return _varianteComboBox;
    }

    /**
     * Fills the team list from the chosen variante when one is selected, otherwise from the whole
     * parcours, and reports the matching team total; then always reloads the etape combo from the
     * parcours itself.
     */
    public void selectVariante() {
        if (_parcoursComboBox.getSelectedIndex() > -1) {
            if (_varianteComboBox.getSelectedItemIndex() > -1) {
                assert _varianteComboBox.getSelectedItemValue() != null;
                ParcoursVariante selectedVariante = _varianteComboBox.getSelectedItemValue();
                _equipeList.setListData(selectedVariante.getEquipeVector().getEquipeVector());
                _desktopPresenter.updateTeamTotal(selectedVariante.getNumberOfEquipes());
            } else {
                assert _parcoursComboBox.getSelectedItem() != null;
                Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
                EquipeVector equipeVector = selectedParcours.getEquipeVector();
                // Only the parcours-wide vector is sorted by dossard before display; a variante's
                // teams are shown in the order its EquipeVector already has.
                equipeVector.sortEquipes(SortType.DOSSARD);
                _equipeList.setListData(equipeVector.getEquipeVector());
                _desktopPresenter.updateTeamTotal(selectedParcours.getTotalNumberOfEquipes());
            }
            _equipeList.repaint();
            // Selects the first team, or passes -1 to clear the selection when the list is empty.
            _equipeList.setSelectedIndex((_equipeList.getModel().getSize() > 0) ? 0 : -1);
            _desktopPresenter.update();
        }
        // The etape reload sits outside the index check above, so callers must have a parcours
        // selected even when that branch is skipped.
        assert _parcoursComboBox.getSelectedItem() != null;
        // Etapes always belong to the parcours, never to a variante, so every variante of a
        // parcours shows the same etape choices.
        _etapeComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector()));
        _etapeComboBox.repaint();
        _etapeComboBox.setSelectedIndex((_etapeComboBox.getItemCount() > 0) ? 0 : -1);
    }

    /**
     * Starts from a new variante with an empty name; the trailing true is the flag that
     * editVariante passes as false. The lambda adds the result to the parcours selected when it
     * runs, not when the dialog opened.
     */
    public void addVariante() {
        VarianteEditor varianteEditor = new VarianteEditor(this._desktopPresenter.getFrame(), _desktopPresenter, new ParcoursVariante(""), v -> {
            assert _parcoursComboBox.getSelectedItem() != null;
            ((Parcours) _parcoursComboBox.getSelectedItem()).addVariante(v);
            // Adding to the vector behind an existing DefaultComboBoxModel fires no change event,
            // so a new model is installed to make the combo list the new entry before it is
            // selected.
            _varianteComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getVarianteVector().getVarianteParcoursVector()));
            _varianteComboBox.setSelectedValue(v);
            _desktopPresenter.setModified(true);
        }, true);
        varianteEditor.setLocationRelativeTo(null);
        varianteEditor.setVisible(true);
    }

    /**
     * The editor receives the parcours name; the lambda adds every returned variante to the
     * parcours in list order, then rebuilds the variante model so all of them become selectable.
     */
    public void addMultipleVariantes() {
        assert _parcoursComboBox.getSelectedItem() != null;
        MultipleVarianteEditor editor = new MultipleVarianteEditor(this._desktopPresenter.getFrame(),
                _desktopPresenter,
                ((Parcours) _parcoursComboBox.getSelectedItem()).getName(),
                listVariante -> {
                    assert _parcoursComboBox.getSelectedItem() != null;
                    Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
                    for (ParcoursVariante variante : listVariante) {
                        selectedParcours.addVariante(variante);
                    }
                    _varianteComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getVarianteVector().getVarianteParcoursVector()));
                    _varianteComboBox.setSelectedItemIndex(selectedParcours.getVarianteVector().getSize());
                    _desktopPresenter.setModified(true);
                });
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Hands the selected variante object itself to the editor, so edits land on the model
     * directly; the lambda only repaints the combo, whose entry text may have changed, and flags
     * the raid as modified.
     */
    public void editVariante() {
        VarianteEditor editor = new VarianteEditor(this._desktopPresenter.getFrame(), _desktopPresenter, _varianteComboBox.getSelectedItemValue(), v -> {
            _varianteComboBox.repaint();
            _desktopPresenter.setModified(true);
        }, false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Removes the variante only after a yes answer, then rebuilds the variante model from the
     * parcours and selects its first remaining entry.
     */
    public void removeVariante() {
        assert _varianteComboBox.getSelectedItemValue() != null;
        String message = String
                .format(L10n.getString("raid_panel.variante.delete.confirmation", _varianteComboBox.getSelectedItemValue().toString()));
        int choice = JOptionPane.showConfirmDialog(_raidView.getRootPane(), message, L10n.getString("confirmation_title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (choice == JOptionPane.YES_OPTION) {
            assert _parcoursComboBox.getSelectedItem() != null;
            Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
            selectedParcours.removeVariante(_varianteComboBox.getSelectedItemValue());
            _varianteComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getVarianteVector().getVarianteParcoursVector()));
            _varianteComboBox.setSelectedItemIndex(0);
            _varianteComboBox.repaint();
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Builds the copy with the ParcoursVariante copy constructor, appends it to the parcours, and
     * selects it by value so the user lands on the copy rather than the original.
     */
    void duplicateVariante() {
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        assert _varianteComboBox.getSelectedItem() != null;
        ParcoursVariante varianteToDuplicate = new ParcoursVariante((ParcoursVariante) _varianteComboBox.getSelectedItem());
        parcours.addVariante(varianteToDuplicate);
        _varianteComboBox.setModel(new DefaultComboBoxModel<>(parcours.getVarianteVector().getVarianteParcoursVector()));
        _varianteComboBox.setSelectedValue(varianteToDuplicate);
        _desktopPresenter.setModified(true);
    }

    /**
     * Accessors through which the view reaches the same widget instances this presenter changes.
     */
    JComboBox<Parcours> getParcoursComboBox() {
        return _parcoursComboBox;
    }

    JList<Epreuve> getEpreuveList() {
        return _epreuveList;
    }

    JComboBox<Etape> getEtapeComboBox() {
        return _etapeComboBox;
    }

    JList<Balise> getBaliseList() {
        return _baliseList;
    }

    /**
     * Reloads the variante combo from the chosen parcours and selects its first variante. The
     * etape combo and team list are filled here only when the parcours has no variante; with
     * variantes, selectVariante is the method in this class that fills them.
     */
    void selectParcours() {
        if (_parcoursComboBox.getSelectedIndex() != -1) {
            assert _parcoursComboBox.getSelectedItem() != null;
            Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
            _varianteComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getVarianteVector().getVarianteParcoursVector()));
            _varianteComboBox.setSelectedItemIndex(0);
            _varianteComboBox.repaint();

            if (_varianteComboBox.getModel().getSize() == 0) {
                _etapeComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getEtapeVector()));
                _etapeComboBox.repaint();
                // No etape is chosen here, so the epreuve list stays empty until the user or a
                // later selectEtape picks one.
                _etapeComboBox.setSelectedIndex(-1);

                _equipeList.setListData(selectedParcours.getEquipeVector().getEquipeVector());
                _equipeList.repaint();
                _equipeList.setSelectedIndex((_equipeList.getModel().getSize() > 0) ? 0 : -1);
                _desktopPresenter.updateTeamTotal(selectedParcours.getTotalNumberOfEquipes());
            }
            // The team total is reported from the parcours in both cases, whatever variante ends
            // up selected.
            _desktopPresenter.updateTeamTotal(selectedParcours.getTotalNumberOfEquipes());
        } else {
            // No parcours selected: every widget further down is emptied and every total reset to
            // zero, so nothing from the previous parcours stays visible.
            _varianteComboBox.setModel(new DefaultComboBoxModel<>(new Vector<>()));
            _varianteComboBox.repaint();
            _varianteComboBox.setSelectedItemIndex(0);

            _equipeList.setListData(new Vector<>());
            _equipeList.repaint();
            _desktopPresenter.updateTeamTotal(0);
            _equipeList.setSelectedIndex(-1);

            _etapeComboBox.removeAllItems();
            _etapeComboBox.repaint();
            _etapeComboBox.setSelectedIndex(-1);
            _raidView.setBaliseAndPointTotal(0, 0);
        }
        // The result table is refreshed on both paths, since it depends on which parcours is
        // shown.
        _desktopPresenter.refreshResultTable();
    }

    /**
     * The lambda adds the parcours to the raid and gives it one starting variante named after it
     * with "-0" appended, so a parcours named "Rando" starts with variante "Rando-0".
     */
    void addParcours() {
        ParcoursEditor parcoursEditor = new ParcoursEditor(_desktopPresenter.getFrame(), _desktopPresenter, new Parcours(""),
                p -> {
                    _desktopPresenter.getRaid().addParcours(p);
                    p.addVariante(new ParcoursVariante(p.getName() + "-0"));
                    JComboBox<Parcours> comboBox = _desktopPresenter.getParcoursComboBox();
                    comboBox.repaint();
                    _desktopPresenter.updateRaidPanel();
                    _desktopPresenter.update();
                    // The selection is set only after updateRaidPanel and update have run, so it
                    // applies to the refreshed combo, where the last entry is picked.
                    comboBox.setSelectedIndex(comboBox.getItemCount() - 1);
                    _desktopPresenter.setModified(true);
                }, true);
        parcoursEditor.setLocationRelativeTo(null);
        parcoursEditor.setVisible(true);
    }

    /**
     * Copies the selected parcours with the Parcours copy constructor, registers it through the
     * desktop presenter, then rebuilds the combo model from getParcoursList and selects its last
     * entry.
     */
    void duplicateParcours() {
        assert _parcoursComboBox.getSelectedItem() != null;
        Parcours parcours = new Parcours((Parcours) _parcoursComboBox.getSelectedItem());
        _desktopPresenter.addNewParcours(parcours);
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_desktopPresenter.getParcoursList()));
        _parcoursComboBox.setSelectedIndex(_parcoursComboBox.getItemCount() - 1);
        _desktopPresenter.setModified(true);
    }

    /**
     * Only ever switches variantes on for the selected parcours; the view is then asked to re-read
     * the state through update.
     */
    void toggleVarianteInParcours() {
        assert _parcoursComboBox.getSelectedItem() != null;
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        parcours.setHasVariantes(true);
        _raidView.update(_desktopPresenter);
    }

    /**
     * After a confirmed removal the panel is rebuilt and the last parcours is selected; when none
     * remain, getItemCount() - 1 is -1, which clears the selection.
     */
    void deleteParcours() {
        assert _parcoursComboBox.getSelectedItem() != null;
        String message = String
                .format(L10n.getString("raid_panel.parcours.delete.confirmation", _parcoursComboBox.getSelectedItem().toString()));
        int choice = JOptionPane.showConfirmDialog(_raidView.getRootPane(), message, L10n.getString("confirmation_title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (choice == JOptionPane.YES_OPTION) {
            _desktopPresenter.getRaid().removeParcours((Parcours) _parcoursComboBox.getSelectedItem());
            _parcoursComboBox.repaint();
            _desktopPresenter.updateRaidPanel();
            _desktopPresenter.setModified(true);
            _parcoursComboBox.setSelectedIndex(_parcoursComboBox.getItemCount() - 1);
        }
    }

    /**
     * The selected parcours is edited in place; the lambda repaints the combo entry and refreshes
     * the desktop's team list.
     */
    void editParcours() {
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        ParcoursEditor parcoursEditor = new ParcoursEditor(_desktopPresenter.getFrame(), _desktopPresenter, parcours,
                p -> {
                    JComboBox<Parcours> comboBox = _desktopPresenter.getParcoursComboBox();
                    comboBox.repaint();
                    // A negative index means no variante is chosen, so the team list shows the
                    // parcours' own teams and is reloaded here, as in the else branch of
                    // selectVariante.
                    if (_varianteComboBox.getSelectedItemIndex() <= -1) {
                        Parcours selectedItem = (Parcours) comboBox.getSelectedItem();
                        assert selectedItem != null;
                        _equipeList.setListData(selectedItem.getEquipeVector().getEquipeVector());
                        _equipeList.repaint();
                        _equipeList.setSelectedIndex(_equipeList.getModel().getSize() > 0 ? 0 : -1);
                        _desktopPresenter.setModified(true);
                    }
                    _desktopPresenter.getEquipeList().repaint();
                }, false);
        parcoursEditor.setLocationRelativeTo(null);
        parcoursEditor.setVisible(true);
    }

    /**
     * Shows the epreuves that getEpreuvesBetween returns for the chosen etape, parcours and
     * variante (the variante may be null), selects the first and shows its balise count and point
     * total, or clears the list and shows zeros.
     */
    void selectEtape() {
        if (isEtapeSelected()) {
            Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
            Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            assert etape != null;
            EpreuveVector epreuveVector = etape.getEpreuvesBetween(parcours, variante);
            assert epreuveVector != null;
            _epreuveList.setListData(epreuveVector.getEpreuveVector());
            _epreuveList.repaint();
            if (_epreuveList.getModel().getSize() > 0) {
                _epreuveList.setSelectedIndex(0);
                _raidView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getNbBalises(),
                        _epreuveList.getSelectedValue().getTotalPoints());
            } else {
                _epreuveList.setSelectedIndex(-1);
                _raidView.setBaliseAndPointTotal(0, 0);
            }
        } else {
            _epreuveList.setListData(new Vector<>());
            _epreuveList.repaint();
            _epreuveList.setSelectedIndex(-1);
            _raidView.setBaliseAndPointTotal(0, 0);
        }
        // The team selection is reset to the first team on every etape change, including when no
        // etape is selected.
        _equipeList.repaint();
        _equipeList.setSelectedIndex((_equipeList.getModel().getSize() > 0) ? 0 : -1);
        _desktopPresenter.refreshResultTable();
    }

    boolean isEtapeSelected() {
        return _etapeComboBox.getSelectedIndex() > -1;
    }

    /**
     * True whenever the epreuve list has any entry, whether or not one is actually selected.
     */
    boolean isEpreuveSelected() {
        return _epreuveList.getModel().getSize() > 0;
    }

    /**
     * Like isEpreuveSelected, this checks only that the balise list is non-empty.
     */
    boolean isBaliseSelected() {
        return _baliseList.getModel().getSize() > 0;
    }

    /**
     * The editor receives the selected parcours and a new Etape; the lambda appends the etape,
     * rebuilds the etape model and selects the last index, so a parcours that now has 3 etapes
     * ends on index 2.
     */
    void addEtape() {
        EtapeEditor editor = new EtapeEditor(_desktopPresenter.getFrame(), (Parcours) _parcoursComboBox.getSelectedItem(), new Etape(),
                e -> {
                    assert _parcoursComboBox.getSelectedItem() != null;
                    ((Parcours) _parcoursComboBox.getSelectedItem()).addEtape(e);
                    _etapeComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector()));
                    _etapeComboBox.setSelectedIndex(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector().size() - 1);
                    _desktopPresenter.setModified(true);
                    _raidView.update(_desktopPresenter);
                }, true);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * The selected etape is edited in place; the lambda only repaints the combo entry and flags
     * the raid as modified.
     */
    void editEtape() {
        Parcours selectedItem = (Parcours) _parcoursComboBox.getSelectedItem();
        assert selectedItem != null;
        EtapeEditor editor = new EtapeEditor(_desktopPresenter.getFrame(), selectedItem,
                (Etape) _etapeComboBox.getSelectedItem(), etape -> {
            _etapeComboBox.repaint();
            _desktopPresenter.setModified(true);
        }, false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Acts only when a parcours is selected, it has at least one etape and an etape is chosen;
     * otherwise the call does nothing and shows no dialog.
     */
    void deleteEtape() {
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        Etape etape = (Etape) _etapeComboBox.getSelectedItem();
        assert parcours != null;
        if (_parcoursComboBox.getSelectedIndex() != -1
                && !parcours.getEtapeVector().isEmpty()
                && _etapeComboBox.getSelectedIndex() != -1) {
            assert etape != null;
            String message = String.format(L10n.getString("raid_panel.etape.delete.confirmation", etape.toString()));
            int answer = JOptionPane.showConfirmDialog(_raidView.getRootPane(), message, L10n.getString("confirmation_title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                // Besides leaving the parcours, the etape is removed from the raid's puce result
                // and penalite vectors, so no stored result or penalty keeps pointing at it.
                parcours.removeEtape(etape);
                _desktopPresenter.getRaid().getPuceResultVector().removeEtape(etape);
                _desktopPresenter.getRaid().getPenaliteVector().removeEtape(etape);
                Parcours selectedItem = (Parcours) _parcoursComboBox.getSelectedItem();
                assert selectedItem != null;
                _etapeComboBox.setModel(new DefaultComboBoxModel<>(selectedItem.getEtapeVector()));
                _etapeComboBox.repaint();
                // Falls back to the first remaining etape, or to -1 when the parcours has none
                // left.
                _etapeComboBox.setSelectedIndex(!parcours.getEtapeVector().isEmpty() ? 0 : -1);
                _desktopPresenter.setModified(true);
                _raidView.update(_desktopPresenter);
            }
        }
    }

    /**
     * Moves the selected epreuve one place down in the vector returned for the current parcours
     * and variante; the list is only repainted, not reloaded.
     */
    void moveDownEpreuve() {
        assert _etapeComboBox.getSelectedItem() != null;
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
        EpreuveVector epreuveVector = ((Etape) _etapeComboBox.getSelectedItem()).getEpreuvesBetween(parcours, variante);
        assert epreuveVector != null;
        Epreuve e = _epreuveList.getSelectedValue();
        epreuveVector.moveDownEpreuve(e);
        if (!parcours.hasVariantes()) {
            // Without variantes, keep the first variante's order in sync
            variante = _varianteComboBox.getModel().getElementAt(0);
            epreuveVector = ((Etape) _etapeComboBox.getSelectedItem()).getEpreuvesBetween(parcours, variante);
            assert epreuveVector != null;
            epreuveVector.moveDownEpreuve(e);
        }

        _epreuveList.repaint();
        // The selection follows the moved epreuve, e.g. from index 2 to 3; there is no bound check
        // here, so the caller must not move the last entry.
        int index = _epreuveList.getSelectedIndex() + 1;
        _epreuveList.setSelectedIndex(index);
        _epreuveList.ensureIndexIsVisible(index);
        _desktopPresenter.setModified(true);
    }

    /**
     * Mirror of moveDownEpreuve: the epreuve moves one place up in the same vectors and the
     * selection follows it, e.g. from index 2 to 1.
     */
    void moveUpEpreuve() {
        assert _etapeComboBox.getSelectedItem() != null;
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
        EpreuveVector epreuveVector = ((Etape) _etapeComboBox.getSelectedItem()).getEpreuvesBetween(parcours, variante);
        assert epreuveVector != null;
        Epreuve e = _epreuveList.getSelectedValue();
        epreuveVector.moveUpEpreuve(e);
        if (!parcours.hasVariantes()) {
            // Without variantes, keep the first variante's order in sync
            variante = _varianteComboBox.getModel().getElementAt(0);
            epreuveVector = ((Etape) _etapeComboBox.getSelectedItem()).getEpreuvesBetween(parcours, variante);
            assert epreuveVector != null;
            epreuveVector.moveUpEpreuve(e);
        }
        _epreuveList.repaint();
        int index = _epreuveList.getSelectedIndex() - 1;
        _epreuveList.setSelectedIndex(index);
        _epreuveList.ensureIndexIsVisible(index);
        _desktopPresenter.setModified(true);
    }

    /**
     * Loads the balises of the selected epreuve, selects the first one if any, and shows that
     * epreuve's balise count and point total; with no epreuve selected, the balise list is emptied
     * and zeros are shown.
     */
    void selectEpreuve() {
        if (_epreuveList.getSelectedIndex() > -1) {
            _baliseList.setListData(_epreuveList.getSelectedValue().getBaliseVector().getBaliseVector());
            _baliseList.repaint();
            if (_baliseList.getModel().getSize() > 0) {
                _baliseList.setSelectedIndex(0);
            } else {
                _baliseList.setSelectedIndex(-1);
            }
            _raidView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getNbBalises(),
                    _epreuveList.getSelectedValue().getTotalPoints());
        } else {
            _baliseList.setListData(new Vector<>());
            _baliseList.repaint();
            _baliseList.setSelectedIndex(-1);
            _raidView.setBaliseAndPointTotal(0, 0);
        }
        _desktopPresenter.update();
        _desktopPresenter.refreshResultTable();
    }

    /**
     * Requires both an etape and a parcours to be selected. The new epreuve is written into the
     * selected variante's EtapeEpreuveMap when a variante is chosen, otherwise into the parcours'
     * own map; the last editor argument tells the editor which of these it is.
     */
    void addEpreuve() {
        if (_etapeComboBox.getSelectedIndex() > -1 && _parcoursComboBox.getSelectedIndex() > -1) {
            Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
            EtapeEpreuveMap etapeEpreuveMap;
            if (variante == null) {
                assert parcours != null;
                etapeEpreuveMap = parcours.getEtapeEpreuveMap();
            } else {
                etapeEpreuveMap = variante.getEtapeEpreuveMap();
            }
            // The factory builds the new epreuve from the global settings, before the user edits
            // anything.
            Epreuve newEpreuve = new StandardEpreuveFactory().createEpreuve(_desktopPresenter.getGlobalSettings());
            EpreuveEditor editor = new EpreuveEditor(_desktopPresenter.getFrame(),
                    newEpreuve, (Etape) _etapeComboBox.getSelectedItem(),
                    etapeEpreuveMap, epreuve -> {
                Etape etape = (Etape) _etapeComboBox.getSelectedItem();
                assert etape != null;
                // The vector shown afterwards comes from the same map that was handed to the
                // editor, looked up for the etape selected when the lambda runs.
                EpreuveVector epreuves = etapeEpreuveMap
                        .getEpreuvesOfEtape(etape);
                if (variante != null) {
                    // An epreuve added while a variante is selected is marked as a variante
                    // epreuve; deleteEpreuve relies on that flag to decide where removal happens.
                    epreuve.setVariante(true);
                    variante.addEpreuveToEtape(etape, epreuve);
                } else {
                    parcours.addEpreuveToEtape(etape, epreuve);
                }
                _epreuveList.setListData(epreuves.getEpreuveVector());
                _epreuveList.setSelectedValue(epreuve, true);
                _desktopPresenter.setModified(true);
                _raidView.update(_desktopPresenter);
            }, true, variante != null);
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
        }
    }

    /**
     * Requires a selected epreuve, since its balise model is read before the editor opens. The map
     * is chosen as in addEpreuve: the variante's when one is selected, otherwise the parcours'.
     */
    void editEpreuve() {
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
        EtapeEpreuveMap etapeEpreuveMap;
        if (variante == null) {
            assert parcours != null;
            etapeEpreuveMap = parcours.getEtapeEpreuveMap();
        } else {
            etapeEpreuveMap = variante.getEtapeEpreuveMap();
        }
        Epreuve selectedEpreuve = _epreuveList.getSelectedValue();
        // Copy of the balise model as it was before editing; after the edit it is compared with
        // differsFrom to decide whether to offer applying the new model to every balise.
        Balise baliseModel = new Balise(selectedEpreuve.getBaliseModel());
        EpreuveEditor editor = new EpreuveEditor(_desktopPresenter.getFrame(),
                selectedEpreuve, (Etape) _etapeComboBox.getSelectedItem(),
                etapeEpreuveMap, e -> {
            _etapeComboBox.repaint();
            assert _etapeComboBox.getSelectedItem() != null;
            Etape selectedEtape = (Etape) _etapeComboBox.getSelectedItem();
            // An epreuve flagged as a variante epreuve is detached from the parcours' copy of this
            // etape.
            if (e.isVariante()) {
                assert parcours != null;
                parcours.dissociateEpreuveOfEtape(selectedEtape, e);
            }
            _epreuveList.setListData(etapeEpreuveMap.getEpreuvesOfEtape(selectedEtape).getEpreuveVector());
            _epreuveList.setSelectedValue(e, true);
            if (baliseModel.differsFrom(e.getBaliseModel())) {
                int answer = JOptionPane.showConfirmDialog(_raidView.getRootPane(),
                        L10n.getString("raid_panel.etape.modify_balise_model.confirmation"),
                        L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Existing balises keep their own settings unless the user agrees; only then does
                // applyBaliseModelToAllBalises push the new model onto them.
                if (answer == JOptionPane.YES_OPTION) {
                    e.applyBaliseModelToAllBalises();
                }
            }
            _desktopPresenter.setModified(true);
        }, false, variante != null);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Removal rules depend on two flags. With a variante selected, a shared (non-variante) epreuve
     * cannot be deleted and an error is shown; a variante epreuve is removed from that variante's
     * vector only. With no variante selected, the epreuve is removed from the etape across the
     * whole parcours.
     */
    void deleteEpreuve() {
        Etape selectedItem = (Etape) _etapeComboBox.getSelectedItem();
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();

        assert selectedItem != null;
        EpreuveVector epreuveVector = selectedItem.getEpreuvesBetween(parcours, variante);
        assert epreuveVector != null;
        // Acts only when an etape is selected, it has epreuves and one of them is selected;
        // otherwise nothing happens.
        if (isEtapeSelected() && epreuveVector.getSize() != 0 && _epreuveList.getSelectedIndex() != -1) {
            Epreuve epreuve = _epreuveList.getSelectedValue();
            boolean isInVariante = variante != null;
            if (!epreuve.isVariante() && isInVariante) {
                String errorMessage = String
                        .format(L10n.getString("raid_panel.epreuve.delete.error", _epreuveList.getSelectedValue().toString()));
                JOptionPane.showMessageDialog(_raidView.getRootPane(), errorMessage, L10n.getString("error"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                String confirmationMessage = String
                        .format(L10n.getString("raid_panel.epreuve.delete.confirmation", _epreuveList.getSelectedValue().toString()));
                int answer = JOptionPane.showConfirmDialog(_raidView.getRootPane(), confirmationMessage,
                        L10n.getString("confirmation_title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    if (epreuve.isVariante() && isInVariante) {
                        epreuveVector.removeEpreuve(epreuve);
                    } else {
                        parcours.removeEpreuveOfEtapeGlobally(selectedItem, epreuve);
                    }
                    _epreuveList.setListData(epreuveVector.getEpreuveVector());
                    // Reloads from the same vector and falls back to the first remaining epreuve,
                    // or -1 when the etape has none left.
                    _epreuveList.setSelectedIndex((epreuveVector.getSize() > 0) ? 0 : -1);
                    _epreuveList.repaint();
                    _desktopPresenter.setModified(true);
                    _raidView.update(_desktopPresenter);
                }
            }
        }
    }

    /**
     * Imports a CSV file of epreuves into the selected etape, writing into the variante when one
     * is selected and into the parcours otherwise, then shows the resulting list.
     */
    void importEpreuve() {
        JFileChooser fileChooser = new JFileChooser(new File(_desktopPresenter.getRaidFolderPath()));
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
        fileChooser.setFileFilter(filter);
        int choice = fileChooser.showOpenDialog(_raidView.getRootPane());
        if (choice == JFileChooser.APPROVE_OPTION) {
            String filePath = fileChooser.getSelectedFile().getAbsolutePath();
            // The chosen file is stored as the last opened location through the desktop presenter.
            _desktopPresenter.setLastOpenDirectory(fileChooser.getSelectedFile());
            Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
            assert etape != null && parcours != null;
            if (variante == null) {
                CsvEpreuveHelper.importEpreuvesOfEtape(_desktopPresenter.getGlobalSettings(), parcours, etape, filePath);
                _epreuveList.setListData(parcours.getEpreuvesOfEtape(etape).getEpreuveVector());
            } else {
                CsvEpreuveHelper.importEpreuvesOfEtape(_desktopPresenter.getGlobalSettings(), variante, etape, filePath);
                _epreuveList.setListData(variante.getEpreuvesOfEtape(etape).getEpreuveVector());
            }
            _epreuveList.repaint();
            if (_epreuveList.getModel().getSize() > 0) {
                _epreuveList.setSelectedIndex(0);
            }
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Writes the epreuves currently shown for the selected etape, parcours and variante to a CSV
     * file; the path goes through FileUtils.checkExtension with ".csv" before writing.
     */
    void exportEpreuve() {
        JFileChooser fileChooser = new JFileChooser(new File(_desktopPresenter.getRaidFolderPath()));
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
        fileChooser.setFileFilter(filter);
        int choice = fileChooser.showSaveDialog(_raidView);
        if (choice == JFileChooser.APPROVE_OPTION) {
            String filePath = FileUtils.checkExtension(fileChooser.getSelectedFile().getAbsolutePath(), ".csv");
            _desktopPresenter.setLastOpenDirectory(fileChooser.getSelectedFile());
            Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            assert etape != null;
            Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
            EpreuveVector epreuveVector = etape.getEpreuvesBetween(parcours, variante);
            assert epreuveVector != null;
            CsvEpreuveHelper.exportEpreuve(epreuveVector, filePath);
        }
    }

    /**
     * The new balise number is one more than the highest number across all epreuves returned for
     * this etape, not just the selected one, so if the highest is 31 the new balise gets 32.
     */
    void addBalise() {
        assert _etapeComboBox.getSelectedItem() != null;
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        ParcoursVariante variante = _varianteComboBox.getSelectedItemValue();
        EpreuveVector epreuveVector = ((Etape) _etapeComboBox.getSelectedItem()).getEpreuvesBetween(parcours, variante);
        assert epreuveVector != null;
        Balise balise = new Balise(epreuveVector.getHigherBaliseNumber() + 1);
        Epreuve selectedEpreuve = _epreuveList.getSelectedValue();
        // The new balise starts from the selected epreuve's balise model, so the editor opens with
        // those defaults already filled in.
        balise.applyModel(selectedEpreuve.getBaliseModel());
        // Only when the lambda runs is the balise added to the epreuve; it then reloads the list,
        // selects the new balise and updates the totals.
        BaliseEditor editor = new BaliseEditor(_desktopPresenter.getFrame(), balise, b -> {
            selectedEpreuve.addBalise(b);
            _baliseList.setListData(selectedEpreuve.getBaliseVector().getBaliseVector());
            _baliseList.setSelectedValue(b, true);
            _raidView.setBaliseAndPointTotal(selectedEpreuve.getNbBalises(), selectedEpreuve.getTotalPoints());
            _desktopPresenter.setModified(true);
            _raidView.update(_desktopPresenter);
        }, true, false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Edits the selected balise in place; the lambda only repaints its list entry and flags the
     * raid as modified.
     */
    void editBalise() {
        BaliseEditor editor = new BaliseEditor(_desktopPresenter.getFrame(), _baliseList.getSelectedValue(), b -> {
            _baliseList.repaint();
            _desktopPresenter.setModified(true);
        }, false, false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Moves every selected balise up by one. It needs a non-empty selection and does nothing when
     * the topmost selected balise is already first.
     */
    void moveUpBalise() {
        List<Balise> selectedValues = _baliseList.getSelectedValuesList();
        int[] selectedIndices = _baliseList.getSelectedIndices();
        if (selectedIndices[0] > 0) {
            // Indices from getSelectedIndices are ascending, so moving from the top down fills
            // each freed slot in turn: {2, 3} becomes {1, 2}.
            for (int i = 0; i < selectedValues.size(); i++) {
                _epreuveList.getSelectedValue().getBaliseVector().moveUpBalise(selectedIndices[i]);
                selectedIndices[i]--;
            }
            _baliseList.repaint();
            _baliseList.setSelectedIndices(selectedIndices);
            _baliseList.ensureIndexIsVisible(selectedIndices[0] + 1);
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Moves every selected balise down by one, and only when the lowest selected balise is not
     * already last in the epreuve's vector.
     */
    void moveDownBalise() {
        List<Balise> selectedValues = _baliseList.getSelectedValuesList();
        int[] selectedIndices = _baliseList.getSelectedIndices();
        int last = selectedIndices.length - 1;
        if (selectedIndices[last] < _epreuveList.getSelectedValue().getBaliseVector().getSize() - 1) {
            // Walks from the bottom up so each balise moves into a slot already vacated: with 5
            // balises, {2, 3} becomes {3, 4}, while {3, 4} stays put because 4 is already last.
            for (int i = selectedValues.size() - 1; i >= 0; i--) {
                _epreuveList.getSelectedValue().getBaliseVector().moveDownBalise(selectedIndices[i]);
                selectedIndices[i]++;
            }
            _baliseList.repaint();
            _baliseList.setSelectedIndices(selectedIndices);
            _baliseList.ensureIndexIsVisible(selectedIndices[last] + 1);
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Uses the singular message with the balise itself for one selected balise, and the plural
     * message with the count otherwise.
     */
    void deleteBalise() {
        List<Balise> selectedValues = _baliseList.getSelectedValuesList();
        String confirmationMessage;
        if (selectedValues.size() == 1) {
            confirmationMessage = L10n.getString("raid_panel.balise.delete.confirmation1", selectedValues.get(0));
        } else {
            confirmationMessage = L10n.getString("raid_panel.balise.delete.confirmation2", selectedValues.size());
        }
        int answer = JOptionPane.showConfirmDialog(_raidView.getRootPane(), confirmationMessage,
                L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            // Balises are removed by value from the selected epreuve's vector, so the order of the
            // selection does not matter.
            for (Balise balise : selectedValues) {
                _epreuveList.getSelectedValue().getBaliseVector().removeBalise(balise);
            }
            _baliseList.repaint();
            _baliseList.setSelectedIndex((_epreuveList.getSelectedValue().getBaliseVector().getSize() > 0) ? 0 : -1);
            _desktopPresenter.setModified(true);
            _raidView.update(_desktopPresenter);
        }
        // Totals are redisplayed whether or not the user confirmed the deletion.
        _raidView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getNbBalises(),
                _epreuveList.getSelectedValue().getTotalPoints());
    }

    /**
     * The editor hands back a component whose selected values are balise numbers; the selected
     * epreuve creates balises from them, and the list then selects its last entry.
     */
    void addMultipleBalises() {
        MultipleBaliseEditor editor = new MultipleBaliseEditor(_desktopPresenter.getFrame(), baliseIds -> {
            Epreuve epreuve = _epreuveList.getSelectedValue();
            epreuve.addBalisesFromNumbers(baliseIds.getSelectedValuesList());
            _baliseList.setListData(_epreuveList.getSelectedValue().getBaliseVector().getBaliseVector());
            _baliseList.setSelectedIndex(_epreuveList.getSelectedValue().getBaliseVector().getSize() - 1);
            _raidView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getNbBalises(),
                    _epreuveList.getSelectedValue().getTotalPoints());
            _desktopPresenter.setModified(true);
            _raidView.update(_desktopPresenter);
        });
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Reads an XML file chosen by the user into the selected epreuve through XmlParcoursReader,
     * then reloads its balises, selects the first one if any, and updates the totals and the view.
     */
    void importBalisesFromIofXmlFile() {
        JFileChooser chooser = new JFileChooser(new File(_desktopPresenter.getRaidFolderPath()));
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("xml_file.description"), "xml");
        chooser.setFileFilter(filter);
        int choice = chooser.showOpenDialog(_raidView.getRootPane());
        if (choice == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getAbsolutePath();
            _desktopPresenter.setLastOpenDirectory(chooser.getSelectedFile());
            Epreuve epreuve = _epreuveList.getSelectedValue();
            XmlParcoursReader.importEpreuve(epreuve, filePath);
            _baliseList.setListData(epreuve.getBaliseVector().getBaliseVector());
            _baliseList.repaint();
            _baliseList.setSelectedIndex((_baliseList.getModel().getSize() > 0) ? 0 : -1);
            _raidView.setBaliseAndPointTotal(epreuve.getNbBalises(), epreuve.getTotalPoints());
            _desktopPresenter.setModified(true);
            _raidView.update(_desktopPresenter);
        }
    }
}
