/*
 * Lets the user move one or more teams to another path and variant, and passes the chosen variant
 * to a callback. The constructor builds the layout, fills the path combo from the raid, and
 * refills the variant combo each time the path selection changes. If any of the teams already has
 * a puce result, a beep sounds and a red warning is shown, but moving is still allowed. Validate
 * requires a selected variant, otherwise it shows an error. Cancel only closes the dialog.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Move team or group to another path
 */
@ExcludeFromJacocoGeneratedReport
final class EquipeDisplacementDialog extends GDialog {

    /**
     * The callback is called at most once, on a successful Validate and before the dialog closes.
     */
    private final transient Consumer<ParcoursVariante> _updateCallback;
    private JComboBox<Parcours> _comboBoxParcours;
    private JComboBox<ParcoursVariante> _comboBoxVariante;

    /**
     * This is set only when Validate succeeds.
     */
    private transient ParcoursVariante _destinationVariante;
    private JLabel _errorLabel;

    public EquipeDisplacementDialog(JFrame parent, DesktopPresenter presenter, List<Equipe> equipes, Consumer<ParcoursVariante> updateCallback) {
        super(parent);
        this._updateCallback = updateCallback;
        _initializeUI(equipes.size());
        // The listener is added before the model is set, so every later path change refills the
        // variant list.
        _comboBoxParcours.addItemListener(event -> _setDataVariante());
        _comboBoxParcours.setModel(new DefaultComboBoxModel<>(presenter.getRaid().getParcoursVector().getParcoursVector()));
        // The call is guarded because _setDataVariante asserts that a path is selected. With no
        // paths, the variant combo stays empty and Validate shows error2.
        if (_comboBoxParcours.getSelectedIndex() != -1)
            _setDataVariante();
        // The warning uses the singular text when exactly one team has results and the plural text
        // for any higher count.
        int existingResultsCounter = 0;
        for (Equipe equipe : equipes) {
            if (presenter.getRaid().existsPuceResult(equipe)) {
                existingResultsCounter++;
            }
        }
        if (existingResultsCounter > 0) {
            DesktopView.beep();
            if (existingResultsCounter == 1)
                _errorLabel.setText(L10n.getString("equipe_displacement_singular_dialog.error1", existingResultsCounter));
            else
                _errorLabel.setText(L10n.getString("equipe_displacement_plural_dialog.error1", existingResultsCounter));

        }
        this.pack();
    }

    /**
     * The variant combo is hidden when the path has no variants or its list is empty. A hidden
     * combo keeps its model, so Validate still uses its selected item whenever that list is
     * non-empty.
     */
    private void _setDataVariante() {
        assert _comboBoxParcours.getSelectedItem() != null;
        Parcours selectedParcours = (Parcours) _comboBoxParcours.getSelectedItem();
        _comboBoxVariante.setModel(new DefaultComboBoxModel<>(selectedParcours.getVarianteVector().getVarianteParcoursVector()));
        _comboBoxVariante.setVisible(selectedParcours.hasVariantes() && _comboBoxVariante.getItemCount() != 0);
    }

    private void _initializeUI(int size) {
        this.setModal(true);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.setTitle(L10n.getString("equipe_displacement_dialog.title"));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(_createContentPanel(size), BorderLayout.NORTH);
        _errorLabel = new JLabel("");
        // A fixed preferred size means a message set later does not change the dialog's layout
        // size.
        _errorLabel.setPreferredSize(new Dimension(215, 65));
        _errorLabel.setForeground(Color.red);
        panel.add(_errorLabel, BorderLayout.CENTER);
        panel.add(_createButtonPanel(size), BorderLayout.SOUTH);

        this.setContentPane(panel);
        Dimension preferredSize = this.getPreferredSize();
        // The width is forced to at least 500, while the height comes from the content before
        // pack.
        this.setMinimumSize(new Dimension(500, preferredSize.height));
    }


    private JComponent _createContentPanel(int size) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel titlePanel = new JPanel(new FlowLayout());
        // A count of 0 also uses the singular label.
        if (size <= 1) {
            titlePanel.add(new JLabel(L10n.getString("equipe_displacement_singular_dialog.label")));
        } else {
            titlePanel.add(new JLabel(L10n.getString("equipe_displacement_plural_dialog.label")));
        }
        panel.add(titlePanel);

        JPanel destinationPanel = new JPanel();
        destinationPanel.setLayout(new BoxLayout(destinationPanel, BoxLayout.X_AXIS));
        destinationPanel.add(_getParcoursComboBox());
        destinationPanel.add(_getVarianteComboBox());
        panel.add(destinationPanel);

        return panel;
    }

    private JComboBox<ParcoursVariante> _getVarianteComboBox() {
        _comboBoxVariante = new JComboBox<>();
        return _comboBoxVariante;
    }

    private JComboBox<Parcours> _getParcoursComboBox() {
        _comboBoxParcours = new JComboBox<>();
        return _comboBoxParcours;
    }

    private JPanel _createButtonPanel(int size) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton(size));
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton(int size) {
        // The initial text is replaced just below, according to size.
        JButton button = new JButton(L10n.getString("equipe_displacement_singular_dialog.validate_button"));
        if (size <= 1) {
            button.setText(L10n.getString("equipe_displacement_singular_dialog.validate_button"));
        } else {
            button.setText(L10n.getString("equipe_displacement_plural_dialog.validate_button"));
        }
        button.addActionListener(event -> {
            // No variant is selected when the chosen path has an empty variant list.
            if (_comboBoxVariante.getSelectedItem() == null) {
                DesktopView.beep();
                _errorLabel.setText(L10n.getString("equipe_displacement_dialog.error2"));
            } else {
                _destinationVariante = (ParcoursVariante) _comboBoxVariante.getSelectedItem();
                _updateCallback.accept(_destinationVariante);
                dispose();
            }
        });
        this.setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> EquipeDisplacementDialog.this.dispose());
        this.setCancelButton(button);
        return button;
    }

}
