/*
 * Builds the raid editing panel as stacked sections for parcours, variantes, etapes, epreuves and
 * balises, each made of a selector or list plus icon buttons. The constructor first creates a
 * RaidPresenter from the lists and combo boxes it receives, then builds the layout. Every builder
 * fetches its list or combo box from that presenter and wires clicks, selections and keys to
 * presenter methods. update is the only method here that enables or disables buttons, following
 * the chain parcours, etape, epreuve, balise; it also shows or hides the variante section.
 * setBaliseAndPointTotal refreshes the badge that shows the balise and point totals.
 */
package fr.ixvetec.desktop.raid_panel;

import com.formdev.flatlaf.ui.FlatLineBorder;

import fr.ixvetec.L10n;
import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.MyComboBox;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Panel managing Parcours
 *
 */
@ExcludeFromJacocoGeneratedReport
@SuppressWarnings("this-escape")
public final class RaidView extends JPanel implements StatefulComponent {

    /**
     * Pads each count to at least three characters with leading spaces, so the badge keeps a
     * steady width for counts up to 999; larger numbers are printed in full and never cut.
     */
    public static final String INTEGER_FORMAT = "%3d";

    /**
     * Width in pixels forced onto the parcours, variante and etape combo boxes so the three
     * selectors line up whatever their contents; their heights are kept.
     */
    public static final int COMBO_BOX_WIDTH = 300;

    /**
     * Icon names passed to IconButton; the add, edit and delete icons are shared by every section,
     * while the other icons are named inline in their builders.
     */
    private static final String DELETE_IMAGE_NAME = "delete-24.png";

    private static final String ADD_IMAGE_NAME = "add-24.png";

    private static final String EDIT_IMAGE_NAME = "edit-24.png";

    /**
     * Created in the constructor and used by every listener in this view; transient keeps it out
     * of the panel's Java serialization.
     */
    private final transient RaidPresenter _presenter;

    /**
     * Badge created inside _createBaliseButtonsPanel; its text, colors and border are set only
     * through setBaliseAndPointTotal.
     */
    private JLabel _baliseCountLabel;

    /**
     * Every button field below is assigned by its _create builder during _initializeUI and stays
     * null until then; update reads all of them, so it must not run before construction finishes.
     */
    private JButton _editParcoursButton;

    private JButton _removeParcoursButton;

    private JButton _duplicateParcoursButton;

    private JButton _toggleVarianteInParcoursButton;

    private JButton _addVarianteButton;

    private JButton _addMultipleVariantesButton;

    private JButton _editVarianteButton;

    private JButton _duplicateVarianteButton;

    private JButton _removeVarianteButton;

    private JButton _addEtapeButton;

    private JButton _editEtapeButton;

    private JButton _removeEtapeButton;

    private JButton _moveUpEpreuveButton;

    private JButton _moveDownEpreuveButton;

    private JButton _addEpreuveButton;

    private IconButton _editEpreuveButton;

    private JButton _importEpreuvesButton;

    private JButton _exportEpreuvesButton;

    private JButton _moveUpBalise;

    private JButton _moveDownBalise;

    private JButton _addBaliseButton;

    private JButton _editBaliseButton;

    private JButton _removeBaliseButton;

    private JButton _addMultipleBalisesButton;

    private JButton _removeEpreuveButton;

    private JButton _importIofXmlBalisesButton;

    /**
     * Kept as a field so update can show the variante section exactly when variantes exist; it
     * starts hidden.
     */
    private JPanel _variantePanel;

    /**
     * Creates the panel
     *
     * @param presenter           A reference to the object containing app logic
     * @param equipeList          The equipe list
     * @param parcoursComboBox    The parcours combobox
     * @param varianteComboBox    The parcours variante combobox
     * @param epreuveList         The epreuve list
     * @param etapeComboBox       The etape combobox
     * @param baliseList          The balise list
     */
    public RaidView(final DesktopPresenter presenter,
                    final JList<Equipe> equipeList,
                    final JComboBox<Parcours> parcoursComboBox,
                    final MyComboBox<ParcoursVariante> varianteComboBox,
                    final JList<Epreuve> epreuveList,
                    final JComboBox<Etape> etapeComboBox,
                    final JList<Balise> baliseList) {
        // The presenter must exist before any UI is built, because every builder asks it for its
        // component and wires listeners to it. `this` is handed over here, hence the suppressed
        // warning, while every button field is still null, so a call back into update from inside
        // the RaidPresenter constructor would hit a null button.
        _presenter = new RaidPresenter(this,
                                       presenter,
                                       equipeList,
                                       parcoursComboBox,
                                       varianteComboBox,
                                       epreuveList,
                                       etapeComboBox,
                                       baliseList);
        // Builds the sections top to bottom; each builder stores its buttons in fields as a side
        // effect, which update relies on.
        _initializeUI();
    }

    /**
     * Updates the state of the buttons and the variante panel visibility
     * @param presenter The entry point of the application.
     */
    @Override
    public void update(final DesktopPresenter presenter) {
        // Parcours and variante facts come from the application presenter passed in, while the
        // etape, epreuve and balise selections are asked of this view's own RaidPresenter; every
        // button below is disabled when there is no parcours.
        boolean hasParcours = presenter.hasParcours();
        _editParcoursButton.setEnabled(hasParcours);
        _removeParcoursButton.setEnabled(hasParcours);
        _duplicateParcoursButton.setEnabled(hasParcours);
        // The toggle is offered only for a parcours that has no variantes yet; once variantes
        // exist it stays disabled.
        _toggleVarianteInParcoursButton.setEnabled(hasParcours && !presenter.hasVariantes());
        _addVarianteButton.setEnabled(hasParcours);
        _addMultipleVariantesButton.setEnabled(hasParcours);
        // Neither index 0 nor -1 (nothing selected) counts as a selected variante; only index 1 or
        // above enables edit and duplicate.
        boolean varianteSelected = hasParcours && presenter.getVarianteComboBox().getSelectedIndex() > 0;
        _editVarianteButton.setEnabled(varianteSelected);
        _duplicateVarianteButton.setEnabled(varianteSelected);
        // Removal also needs more than one entry in the model; for example, selected index 1 in a
        // model of size 2 enables it.
        _removeVarianteButton.setEnabled(varianteSelected && presenter.getVarianteComboBox().getModel().getSize() > 1);
        _addEtapeButton.setEnabled(hasParcours);
        boolean etapeSelected = hasParcours && _presenter.isEtapeSelected();
        _editEtapeButton.setEnabled(etapeSelected);
        _removeEtapeButton.setEnabled(etapeSelected);
        // Adding or importing epreuves needs a selected etape as the target, so both buttons
        // follow etapeSelected rather than hasParcours.
        _addEpreuveButton.setEnabled(etapeSelected);
        _importEpreuvesButton.setEnabled(etapeSelected);
        boolean epreuveSelected = hasParcours && etapeSelected && _presenter.isEpreuveSelected();
        // When variantes exist, reordering epreuves also needs a real variante. Example:
        // hasVariantes true with variante index 0 leaves up and down disabled even with an epreuve
        // selected; with hasVariantes false they enable as soon as an epreuve is selected.
        _moveUpEpreuveButton.setEnabled(epreuveSelected && (!presenter.hasVariantes() || varianteSelected));
        _moveDownEpreuveButton.setEnabled(epreuveSelected && (!presenter.hasVariantes() || varianteSelected));
        _editEpreuveButton.setEnabled(epreuveSelected);
        _removeEpreuveButton.setEnabled(epreuveSelected);
        // Export, balise add, add-multiple and IOF import only need a selected epreuve, not a
        // selected balise.
        _exportEpreuvesButton.setEnabled(epreuveSelected);
        _addBaliseButton.setEnabled(epreuveSelected);
        _addMultipleBalisesButton.setEnabled(epreuveSelected);
        _importIofXmlBalisesButton.setEnabled(epreuveSelected);
        // The conjunction keeps the four balise-level buttons disabled whenever any level above
        // has no selection, even if the balise list still reports one.
        boolean baliseSelected = hasParcours && etapeSelected && epreuveSelected && _presenter.isBaliseSelected();
        _moveUpBalise.setEnabled(baliseSelected);
        _moveDownBalise.setEnabled(baliseSelected);
        _editBaliseButton.setEnabled(baliseSelected);
        _removeBaliseButton.setEnabled(baliseSelected);
        // Shows the variante section exactly when hasVariantes is true, replacing the hidden state
        // set in _initializeUI.
        _variantePanel.setVisible(presenter.hasVariantes());
    }

    /**
     * Rewrites the badge and reapplies its whole style on each call. Example: balises 7 and points
     * 120 become "  7" and "120", substituted into the localized raid_panel.balises.label pattern.
     * Package-private, so only classes in this package can set the totals.
     */
    void setBaliseAndPointTotal(final int balises,
                                final int points) {
        _baliseCountLabel.setText(L10n.getString("raid_panel.balises.label",
                                                 String.format(INTEGER_FORMAT, balises),
                                                 String.format(INTEGER_FORMAT, points)));
        // A JLabel paints its background only when opaque; without this call the accent background
        // would not show.
        _baliseCountLabel.setOpaque(true);
        // Padding of 5 px above and below and 10 px left and right, the accent color as line
        // color, a line thickness of 0 so no outline is drawn, and an arc of 15 for the rounded
        // corners.
        _baliseCountLabel.setBorder(new FlatLineBorder(new Insets(5, 10, 5, 10),
                                                       LookAndFeelTheme.ACCENT_COLOR,
                                                       0.0f,
                                                       15));
        // White text on the accent background, set after the border so the label is fully styled
        // once the method returns.
        _baliseCountLabel.setForeground(Color.WHITE);
        _baliseCountLabel.setBackground(LookAndFeelTheme.ACCENT_COLOR);
    }

    /**
     * Initializes the GUI
     */
    private void _initializeUI() {
        // BorderLayout gives the north stack its preferred height and hands the remaining height
        // to the center stack, so only the epreuve and balise sections receive extra space.
        setLayout(new BorderLayout());
        final JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

        northPanel.add(_createParcoursPanel());
        // Kept in its slot but hidden; BoxLayout gives invisible children zero size, so the etape
        // section sits directly under parcours until update shows this panel.
        _variantePanel = _createVariantePanel();
        _variantePanel.setVisible(false);
        northPanel.add(_variantePanel);
        northPanel.add(_createEtapePanel());

        add(northPanel, BorderLayout.NORTH);
        final JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

        centerPanel.add(_createEpreuvePanel());
        centerPanel.add(_createBalisePanel());
        add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Creates the contents of the Parcours panel
     *
     * @return The built panel
     */
    private JPanel _createParcoursPanel() {
        // Contents
        final JPanel panel = new JPanel(new GridBagLayout());
        // A titled border with a localized heading frames the section; the other sections use the
        // same pattern.
        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.parcours.title"), TitledBorder.LEADING, TitledBorder.TOP));
        final GridBagConstraints c = new GridBagConstraints();
        // One GridBagConstraints object is reused and changed between adds; GridBagLayout copies
        // the constraints on each add, so later changes leave earlier cells alone, but any value
        // set earlier carries over to later cells until it is reset.
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;
        c.gridx = 0;
        // 12 px of left margin before the selector, then 10 px before the first button and 3 px
        // between the following buttons.
        c.insets = new Insets(0, 12, 0, 0);
        panel.add(_createParcoursComboBox(), c);
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        // The add button is not kept in a field: update never touches it, so it stays enabled even
        // when no parcours exists.
        panel.add(_createAddParcoursButton(), c);
        c.gridx = 2;
        c.insets = new Insets(0, 3, 0, 0);
        panel.add(_createEditParcoursButton(), c);
        c.gridx = 3;
        panel.add(_createRemoveParcoursButton(), c);
        c.gridx = 4;
        panel.add(_createDuplicateParcoursButton(), c);
        c.gridx = 5;
        panel.add(_createToggleVarianteInParcoursButton(), c);
        c.gridx = 6;
        // The glue in the last column takes all extra width, being the only cell with a nonzero
        // weightx, which keeps the selector and buttons packed at the leading edge.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(Box.createHorizontalGlue(), c);
        return panel;
    }

    /**
     * Creates the contents of the Variante panel
     *
     * @return The built panel
     */
    private JPanel _createVariantePanel() {
        // Contents
        final JPanel panel = new JPanel(new GridBagLayout());
        // Same layout as the parcours section, but column 2 holds the add-multiple button instead
        // of edit.
        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.variante.title"), TitledBorder.LEADING, TitledBorder.TOP));
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;
        c.gridx = 0;
        c.insets = new Insets(0, 12, 0, 0);
        panel.add(_createVarianteComboBox(), c);
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        panel.add(_createAddVarianteButton(), c);
        c.gridx = 2;
        c.insets = new Insets(0, 3, 0, 0);
        panel.add(_createAddMultipleVarianteButton(), c);
        c.gridx = 3;
        panel.add(_createEditVarianteButton(), c);
        c.gridx = 4;
        panel.add(_createDuplicateVarianteButton(), c);
        c.gridx = 5;
        panel.add(_createDeleteVarianteButton(), c);
        c.gridx = 6;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(Box.createHorizontalGlue(), c);
        return panel;
    }

    /**
     * Creates the "add variante" button of the variante panel
     *
     * @return The JButton
     */
    private JButton _createAddVarianteButton() {
        // Each button builder follows the same pattern: create the IconButton, set a localized
        // tooltip, route the click to one presenter method and store the button in its field for
        // update; the unnamed `_` parameter ignores the event object.
        _addVarianteButton = new IconButton(ADD_IMAGE_NAME);
        _addVarianteButton.setToolTipText(L10n.getString("raid_panel.variante.add.tooltip"));
        _addVarianteButton.addActionListener(_ -> _presenter.addVariante());
        return _addVarianteButton;
    }

    /**
     * Creates the "edit variante" button of the variante panel
     *
     * @return The JButton
     */
    private JButton _createEditVarianteButton() {
        _editVarianteButton = new IconButton(EDIT_IMAGE_NAME);
        _editVarianteButton.setToolTipText(L10n.getString("raid_panel.variante.edit.tooltip"));
        _editVarianteButton.addActionListener(_ -> _presenter.editVariante());
        return _editVarianteButton;
    }

    /**
     * Creates the "delete current variante" button
     *
     * @return The JButton
     */
    private JButton _createDeleteVarianteButton() {
        _removeVarianteButton = new IconButton(DELETE_IMAGE_NAME);
        _removeVarianteButton.setToolTipText(L10n.getString("raid_panel.variante.remove.tooltip"));
        // The click goes straight to the presenter; update enables this button only when a
        // variante at index 1 or above is selected and the model holds more than one entry.
        _removeVarianteButton.addActionListener(_ -> _presenter.removeVariante());
        return _removeVarianteButton;
    }

    /**
     * Creates the "add multiple variantes" button
     *
     * @return The JButton
     */
    private JButton _createAddMultipleVarianteButton() {
        _addMultipleVariantesButton = new IconButton("add-multiple-24.png");
        _addMultipleVariantesButton.setToolTipText(L10n.getString("raid_panel.variante.add_multiple.tooltip"));
        _addMultipleVariantesButton.addActionListener(_ -> _presenter.addMultipleVariantes());
        return _addMultipleVariantesButton;
    }

    /**
     * Creates the Parcours variant ComboBox
     *
     * @return The JComboBox
     */
    private MyComboBox<ParcoursVariante> _createVarianteComboBox() {
        // The combo box is fetched from the presenter rather than built here; this method only
        // sizes it and attaches the listener.
        final MyComboBox<ParcoursVariante> varianteComboBox = _presenter.getVarianteComboBox();
        final Dimension preferredSize = varianteComboBox.getPreferredSize();
        // Only the width is forced; the height computed by the look and feel is kept.
        preferredSize.width = COMBO_BOX_WIDTH;
        varianteComboBox.setPreferredSize(preferredSize);
        // An item listener is notified for the deselected item and again for the newly selected
        // one, so selectVariante runs twice for one user change.
        varianteComboBox.addItemListener(_ -> _presenter.selectVariante());
        return varianteComboBox;
    }

    /**
     * Creates the Parcours ComboBox
     *
     * @return The JComboBox
     */
    private JComponent _createParcoursComboBox() {
        final JComboBox<Parcours> parcoursComboBox = _presenter.getParcoursComboBox();
        final Dimension preferredSize = parcoursComboBox.getPreferredSize();
        preferredSize.width = COMBO_BOX_WIDTH;
        parcoursComboBox.setPreferredSize(preferredSize);
        // Unlike the variante combo, this one reacts through action events, so selectParcours runs
        // once for each selection.
        parcoursComboBox.addActionListener(_ -> _presenter.selectParcours());
        return parcoursComboBox;
    }

    /**
     * Creates the "add parcours" button of the Parcours panel
     *
     * @return The JButton
     */
    private JButton _createAddParcoursButton() {
        final JButton button = new IconButton(ADD_IMAGE_NAME);
        button.setToolTipText(L10n.getString("raid_panel.parcours.add.tooltip"));
        button.addActionListener(_ -> _presenter.addParcours());
        return button;
    }

    /**
     * Creates the "edit parcours" button of the Parcours panel
     *
     * @return The JButton
     */
    private JButton _createEditParcoursButton() {
        _editParcoursButton = new IconButton(EDIT_IMAGE_NAME);
        _editParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.edit.tooltip"));
        _editParcoursButton.addActionListener(_ -> _presenter.editParcours());
        return _editParcoursButton;
    }

    /**
     * Creates the "remove current parcours" button
     *
     * @return The JButton
     */
    private JButton _createRemoveParcoursButton() {
        _removeParcoursButton = new IconButton(DELETE_IMAGE_NAME);
        _removeParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.delete.tooltip"));
        _removeParcoursButton.addActionListener(_ -> _presenter.deleteParcours());
        return _removeParcoursButton;
    }

    /**
     * Creates the "duplicate Parcours" button
     *
     * @return The JButton
     */
    private JButton _createDuplicateParcoursButton() {
        _duplicateParcoursButton = new IconButton("copy-24.png");
        _duplicateParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.duplicate.tooltip"));
        _duplicateParcoursButton.addActionListener(_ -> _presenter.duplicateParcours());
        return _duplicateParcoursButton;
    }

    /**
     * Creates the "toggle Variante in Parcours" button
     *
     * @return The JButton
     */
    private JButton _createToggleVarianteInParcoursButton() {
        // Enabled by update only while the current parcours has no variantes.
        _toggleVarianteInParcoursButton = new IconButton("shuffle-24.png");
        _toggleVarianteInParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.toggle_variante.tooltip"));
        _toggleVarianteInParcoursButton.addActionListener(_ -> _presenter.toggleVarianteInParcours());
        return _toggleVarianteInParcoursButton;
    }

    /**
     * Creates the "duplicate current Variante" button
     *
     * @return The JButton
     */
    private JButton _createDuplicateVarianteButton() {
        _duplicateVarianteButton = new IconButton("copy-24.png");
        _duplicateVarianteButton.setToolTipText(L10n.getString("raid_panel.parcours.duplicate.tooltip"));
        _duplicateVarianteButton.addActionListener(_ -> _presenter.duplicateVariante());
        return _duplicateVarianteButton;
    }

    /**
     * Creates the contents of the Etape panel
     *
     * @return The built panel
     */
    private JPanel _createEtapePanel() {
        // Contents
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.etape.title"), TitledBorder.LEADING, TitledBorder.TOP));
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;
        c.gridx = 0;
        c.insets = new Insets(0, 12, 0, 0);
        panel.add(_createEtapeComboBox(), c);
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        panel.add(_createAddEtapeButton(), c);
        c.gridx = 2;
        c.insets = new Insets(0, 3, 0, 0);
        panel.add(_createEditEtapeButton(), c);
        c.gridx = 3;
        panel.add(_createRemoveEtapeButton(), c);
        c.gridx = 4;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        // The glue's fill is NONE here, but its weightx of 1 still gives its cell all extra width,
        // so the etape row packs to the left like the other sections.
        panel.add(Box.createHorizontalGlue(), c);
        return panel;
    }

    /**
     * Creates the Etape ComboBox
     *
     * @return The JComboBox
     */
    private JComboBox<Etape> _createEtapeComboBox() {
        final JComboBox<Etape> etapeComboBox = _presenter.getEtapeComboBox();
        final Dimension preferredSize = etapeComboBox.getPreferredSize();
        preferredSize.width = COMBO_BOX_WIDTH;
        etapeComboBox.setPreferredSize(preferredSize);
        etapeComboBox.addActionListener(_ -> _presenter.selectEtape());
        return etapeComboBox;
    }

    /**
     * Creates the "add etape" button
     *
     * @return The JButton
     */
    private JButton _createAddEtapeButton() {
        _addEtapeButton = new IconButton(ADD_IMAGE_NAME);
        _addEtapeButton.setToolTipText(L10n.getString("raid_panel.etape.add.tooltip"));
        _addEtapeButton.addActionListener(_ -> _presenter.addEtape());
        return _addEtapeButton;
    }

    /**
     * Creates the "edit etape" button
     *
     * @return The JButton
     */
    private JButton _createEditEtapeButton() {
        _editEtapeButton = new IconButton(EDIT_IMAGE_NAME);
        _editEtapeButton.setToolTipText(L10n.getString("raid_panel.etape.edit.tooltip"));
        _editEtapeButton.addActionListener(_ -> _presenter.editEtape());
        return _editEtapeButton;
    }

    /**
     * Creates the "remove current etape" button
     *
     * @return The JButton
     */
    private JButton _createRemoveEtapeButton() {
        _removeEtapeButton = new IconButton(DELETE_IMAGE_NAME);
        _removeEtapeButton.setToolTipText(L10n.getString("raid_panel.etape.delete.tooltip"));
        _removeEtapeButton.addActionListener(_ -> _presenter.deleteEtape());
        return _removeEtapeButton;
    }

    /**
     * Creates the contents of the Epreuve panel
     *
     * @return The built panel
     */
    private JComponent _createEpreuvePanel() {
        // Contents
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.epreuve.title"), TitledBorder.LEADING, TitledBorder.TOP));
        final GridBagConstraints c = new GridBagConstraints();
        // Four columns: up and down buttons, the scrolling list, the action buttons, then glue;
        // the constraints object is reused across them.
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 0;
        // A nonzero weighty gives the single row the extra height, which the scroll pane takes
        // through its vertical fill while the up and down panel stays vertically centered.
        c.weighty = 0.5;
        panel.add(_createEpreuveGoUpAndDownButtonsPanel(), c);
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 1;
        panel.add(_createEpreuveScrollPanel(), c);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        // The action buttons are pinned to the top of the row rather than centered beside the
        // list.
        c.anchor = GridBagConstraints.NORTH;
        panel.add(_createEpreuveButtonPanel(), c);
        final Component glueBox = Box.createHorizontalGlue();
        glueBox.setBackground(Color.PINK);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 3;
        c.weightx = 1.0;
        panel.add(glueBox, c);
        return panel;
    }

    /**
     * Creates the epreuve go-up and go-down buttons panel
     *
     * @return The JComponent panel
     */
    private JComponent _createEpreuveGoUpAndDownButtonsPanel() {
        final JPanel panel = new JPanel();
        panel.setBackground(Color.PINK);
        // Align buttons
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Up above down in a vertical box, placed to the left of the list.
        panel.add(_createUpButton());
        panel.add(_createDownButton());
        return panel;
    }

    /**
     * Creates the "go up" button for the epreuve list
     *
     * @return The JButton
     */
    private JButton _createUpButton() {
        _moveUpEpreuveButton = new IconButton("up-24.png");
        _moveUpEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.move_up.tooltip"));
        // Reorders the selected epreuve; update enables it only under the variante rule described
        // there.
        _moveUpEpreuveButton.addActionListener(_ -> _presenter.moveUpEpreuve());
        return _moveUpEpreuveButton;
    }

    /**
     * Creates the "go down" button for the epreuve list
     *
     * @return The JButton
     */
    private JButton _createDownButton() {
        _moveDownEpreuveButton = new IconButton("down-24.png");
        _moveDownEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.move_down.tooltip"));
        _moveDownEpreuveButton.addActionListener(_ -> _presenter.moveDownEpreuve());
        return _moveDownEpreuveButton;
    }

    /**
     * Creates the epreuve panel scroll panel
     *
     * @return The scrolled JPanel
     */
    private JScrollPane _createEpreuveScrollPanel() {
        // Epreuve Scroll panel
        final JScrollPane scrollPane = new JScrollPane();
        // GridBagLayout falls back to minimum sizes when the panel is smaller than its preferred
        // layout; setting the minimum equal to the preferred size keeps the list at 300 by 100
        // instead of collapsing.
        scrollPane.setMinimumSize(new Dimension(300, 100));
        scrollPane.setPreferredSize(new Dimension(300, 100));
        scrollPane.setViewportView(_createEpreuveList());
        return scrollPane;
    }

    /**
     * Creates the Epreuve JList
     *
     * @return The list
     */
    private JList<Epreuve> _createEpreuveList() {
        // Epreuve List
        final JList<Epreuve> epreuveList = _presenter.getEpreuveList();
        // Every selection change, including intermediate events while the selection is still
        // adjusting, calls selectEpreuve.
        epreuveList.addListSelectionListener(_ -> _presenter.selectEpreuve());
        epreuveList.setVisibleRowCount(5);
        // Single selection, because move, edit, delete and export all act on one epreuve.
        epreuveList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        epreuveList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // A double click reports a count of 2 and opens the editor; a triple click reports
                // 3 and calls editEpreuve again. This path does not check the edit button's state.
                if (event.getClickCount() > 1) {
                    _presenter.editEpreuve();
                }
            }
        });

        // The Delete-key action reuses update's gating by checking the remove button, so the key
        // does nothing while that button is disabled.
        SwingUtils.addDeleteShortcut(epreuveList, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                if (_removeEpreuveButton.isEnabled()) {
                    _presenter.deleteEpreuve();
                }
            }
        });

        // Each epreuve row is drawn by EpreuveListCellRenderer.
        epreuveList.setCellRenderer(new EpreuveListCellRenderer());
        return epreuveList;
    }

    /**
     * Creates the Epreuve panel buttons
     *
     * @return The JPanel containing the buttons
     */
    private JPanel _createEpreuveButtonPanel() {
        // Epreuve buttons
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // FlowLayout.LEFT packs the five buttons in one left-aligned row, in the order added.
        panel.add(_createAddEpreuveButton());
        panel.add(_createEditEpreuveButton());
        panel.add(_createRemoveEpreuveButton());
        panel.add(_createImportEpreuveButton());
        panel.add(_createExportEpreuveButton());
        return panel;
    }

    /**
     * Creates the "add epreuve" button of the Epreuve panel
     *
     * @return The JButton
     */
    private JButton _createAddEpreuveButton() {
        _addEpreuveButton = new IconButton(ADD_IMAGE_NAME);
        _addEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.add.tooltip"));
        _addEpreuveButton.addActionListener(_ -> _presenter.addEpreuve());
        return _addEpreuveButton;
    }

    /**
     * Creates the "edit epreuve" button
     *
     * @return The JButton
     */
    private JButton _createEditEpreuveButton() {
        _editEpreuveButton = new IconButton(EDIT_IMAGE_NAME);
        _editEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.edit.tooltip"));
        _editEpreuveButton.addActionListener(_ -> _presenter.editEpreuve());
        return _editEpreuveButton;
    }

    /**
     * Creates the "remove epreuve" button
     *
     * @return The JButton
     */
    private JButton _createRemoveEpreuveButton() {
        _removeEpreuveButton = new IconButton(DELETE_IMAGE_NAME);
        _removeEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.delete.tooltip"));
        _removeEpreuveButton.addActionListener(_ -> _presenter.deleteEpreuve());
        return _removeEpreuveButton;
    }

    /**
     * Creates the "import epreuve" button
     *
     * @return The JButton
     */
    private JButton _createImportEpreuveButton() {
        _importEpreuvesButton = new IconButton("import-csv-24.png");
        _importEpreuvesButton.setToolTipText(L10n.getString("raid_panel.epreuve.import.tooltip"));
        _importEpreuvesButton.addActionListener(_ -> _presenter.importEpreuve());
        return _importEpreuvesButton;
    }

    /**
     * Creates the "export epreuve" button
     *
     * @return The JButton
     */
    private JButton _createExportEpreuveButton() {
        _exportEpreuvesButton = new IconButton("export-csv-24.png");
        _exportEpreuvesButton.setToolTipText(L10n.getString("raid_panel.epreuve.export.tooltip"));
        _exportEpreuvesButton.addActionListener(_ -> _presenter.exportEpreuve());
        return _exportEpreuvesButton;
    }

    /**
     * Creates the contents of the Balise panel
     *
     * @return The built panel
     */
    private JPanel _createBalisePanel() {
        // Contents
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.balise.title"), TitledBorder.LEADING, TitledBorder.TOP));
        final GridBagConstraints c = new GridBagConstraints();
        // Mirrors the epreuve section: up and down buttons, the scrolling list, a column with the
        // badge and buttons, then glue.
        c.gridx = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.gridy = 0;
        c.weighty = 0.5;
        panel.add(_createBaliseUpDownPanel(), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.VERTICAL;
        panel.add(_createBaliseScrollPane(), c);
        c.gridx = 2;
        c.fill = GridBagConstraints.NONE;
        // 10 px gap between the list and the button column; anchored NORTHWEST so the badge and
        // buttons sit at the top left of their cell.
        c.insets = new Insets(0, 10, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weighty = 0.5;
        panel.add(_createBaliseButtonsPanel(), c);
        final Component glueBox = Box.createHorizontalGlue();
        c.gridx = 3;
        // Insets are reset to zero because the reused constraints still carry the 10 px left inset
        // from the button column.
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(glueBox, c);
        return panel;
    }

    // ======= Balise panel =========

    /**
     * Creates the balise panel buttons
     *
     * @return The buttons panel
     */
    private JPanel _createBaliseButtonsPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The label must exist before setBaliseAndPointTotal, which dereferences this field;
        // calling it with zeros gives the badge its text and final style before it is first shown.
        _baliseCountLabel = new JLabel();
        setBaliseAndPointTotal(0, 0);
        // A Y_AXIS BoxLayout lines children up by their alignmentX; giving both the badge and the
        // button row LEFT_ALIGNMENT keeps their left edges together.
        _baliseCountLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(_baliseCountLabel);

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(_createAddBaliseButton());
        buttonPanel.add(_createAddMultipleBalisesButton());
        buttonPanel.add(_createEditBaliseButton());
        buttonPanel.add(_createRemoveBaliseButton());
        // The fifth button imports balises from an IOF XML file and is enabled with a selected
        // epreuve.
        buttonPanel.add(_createOcadBaliseButton());
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(buttonPanel);
        return panel;
    }

    /**
     * Creates the balise panel go-up and go-down buttons
     *
     * @return The buttons panel
     */
    private JPanel _createBaliseUpDownPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Up above down, matching the epreuve section.
        panel.add(_createBaliseUpButton());
        panel.add(_createBaliseDownButton());
        return panel;
    }

    /**
     * Creates the "balise up" button
     *
     * @return The JButton
     */
    private JButton _createBaliseUpButton() {
        _moveUpBalise = new IconButton("up-24.png");
        _moveUpBalise.setToolTipText(L10n.getString("raid_panel.balise.move_up.tooltip"));
        _moveUpBalise.addActionListener(_ -> _presenter.moveUpBalise());
        return _moveUpBalise;
    }

    /**
     * Creates the "balise down" button
     *
     * @return The JButton
     */
    private JButton _createBaliseDownButton() {
        _moveDownBalise = new IconButton("down-24.png");
        _moveDownBalise.setToolTipText(L10n.getString("raid_panel.balise.move_down.tooltip"));
        _moveDownBalise.addActionListener(_ -> _presenter.moveDownBalise());
        return _moveDownBalise;
    }

    /**
     * Creates the "import balises from IOF XML file" button
     *
     * @return The JButton
     */
    private JButton _createOcadBaliseButton() {
        _importIofXmlBalisesButton = new IconButton("iof-24.png");
        _importIofXmlBalisesButton.setToolTipText(L10n.getString("raid_panel.balise.import_iof_parcours"));
        // Enabled by update whenever an epreuve is selected; the import itself is carried out by
        // the presenter.
        _importIofXmlBalisesButton.addActionListener(_ -> _presenter.importBalisesFromIofXmlFile());
        return _importIofXmlBalisesButton;
    }

    /**
     * Creates the "add balise" button
     *
     * @return The JButton
     */
    private JButton _createAddBaliseButton() {
        _addBaliseButton = new IconButton(ADD_IMAGE_NAME);
        _addBaliseButton.setToolTipText(L10n.getString("raid_panel.balise.add.tooltip"));
        _addBaliseButton.addActionListener(_ -> _presenter.addBalise());
        return _addBaliseButton;
    }

    /**
     * Creates the "edit balise" button
     *
     * @return The JButton
     */
    private JButton _createEditBaliseButton() {
        _editBaliseButton = new IconButton(EDIT_IMAGE_NAME);
        _editBaliseButton.setToolTipText(L10n.getString("raid_panel.balise.edit.tooltip"));
        _editBaliseButton.addActionListener(_ -> _presenter.editBalise());
        return _editBaliseButton;
    }

    /**
     * Creates the "delete balise" button
     *
     * @return The JButton
     */
    private JButton _createRemoveBaliseButton() {
        _removeBaliseButton = new IconButton(DELETE_IMAGE_NAME);
        _removeBaliseButton.setToolTipText(L10n.getString("raid_panel.balise.delete.tooltip"));
        _removeBaliseButton.addActionListener(_ -> _presenter.deleteBalise());
        return _removeBaliseButton;
    }

    /**
     * Creates the Balise JList scroll pane
     *
     * @return The scroll pane
     */
    private JComponent _createBaliseScrollPane() {
        final JScrollPane scrollPane = new JScrollPane();
        // Minimum equal to the preferred size for the same reason as the epreuve scroll pane.
        scrollPane.setMinimumSize(new Dimension(300, 100));
        scrollPane.setPreferredSize(new Dimension(300, 100));
        scrollPane.setViewportView(_createBaliseList());
        return scrollPane;
    }

    /**
     * Creates the balise JList
     *
     * @return The JList
     */
    private JList<Balise> _createBaliseList() {
        final JList<Balise> baliseList = _presenter.getBaliseList();
        // A double click, or any later click in the same burst, calls editBalise; like the epreuve
        // list, it does not check the edit button's state.
        baliseList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (event.getClickCount() > 1) {
                    _presenter.editBalise();
                }
            }
        });
        SwingUtils.addDeleteShortcut(baliseList, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // As for the epreuve list, the Delete key acts only while the remove button is
                // enabled, and only on a selection.
                if (_removeBaliseButton.isEnabled() && !baliseList.isSelectionEmpty()) {
                    _presenter.deleteBalise();
                }
            }
        });
        return baliseList;
    }

    /**
     * Creates the "add multiple balises" button
     *
     * @return The JButton
     */
    private JButton _createAddMultipleBalisesButton() {
        _addMultipleBalisesButton = new IconButton("add-multiple-24.png");
        _addMultipleBalisesButton.setToolTipText(L10n.getString("raid_panel.balise.add_multiple.tooltip"));
        // Enabled as soon as an epreuve is selected, unlike edit and remove, which also need a
        // selected balise.
        _addMultipleBalisesButton.addActionListener(_ -> _presenter.addMultipleBalises());
        return _addMultipleBalisesButton;
    }

}
