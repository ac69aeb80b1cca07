/*
 * Modal dialog that creates a numbered series of ParcoursVariante objects from one base name and a
 * start and end number. The two spinners' change listeners keep the end above the start.
 * Validating builds one variante per number in the range, named from the base name, a dash and the
 * number, and checks each name against the presenter's raid. The first name already taken stops
 * the batch with an error and no callback. When every name is free, the whole list goes to the
 * callback and the dialog closes.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.parcours.ParcoursVariante;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public final class MultipleVarianteEditor extends GDialog {

    private final transient Consumer<List<ParcoursVariante>> _updateCallback;
    private final transient DesktopPresenter _presenter;
    private final String _baseName;
    /**
     * Rebuilt on each validate click; this same list instance is what the callback receives.
     */
    private final List<ParcoursVariante> _listVariante = new ArrayList<>();
    private JSpinner _startSpinner;
    private JSpinner _endSpinner;
    private JLabel _errorLabel;

    public MultipleVarianteEditor(
        JFrame parent, DesktopPresenter presenter, String baseName, Consumer<List<ParcoursVariante>> callback
    ) {
        super(parent);
        setModal(true);
        setTitle(L10n.getString("multiple_variante_editor.title"));

        _updateCallback = callback;
        _presenter = presenter;
        _baseName = baseName;

        _initializeUI();
    }

    private void _initializeUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        contentPanel.add(_createTitleLabel(), BorderLayout.NORTH);
        contentPanel.add(_createStartAndEndPanel(), BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);
        pack();
    }

    private JPanel _createErrorPanel() {
        JPanel panelError = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // A single space rather than empty text gives the label a one-line preferred height; only
        // the width is then forced to 300.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);
        Dimension preferredSize = _errorLabel.getPreferredSize();
        preferredSize.width = 300;
        _errorLabel.setPreferredSize(preferredSize);
        panelError.add(_errorLabel);
        return panelError;
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(e -> dispose());
        setCancelButton(button);
        return button;
    }

    private JButton _createValidateButton() {
        JButton button = new JButton(L10n.getString("multiple_variante_editor.validate"));
        button.addActionListener(e -> {
            // Cleared first so variantes from an earlier rejected click do not carry over.
            _listVariante.clear();
            int start = (int) _startSpinner.getValue();
            int end = (int) _endSpinner.getValue();
            // The range is inclusive at both ends: base name A with 3 to 5 yields A-3, A-4 and
            // A-5.
            for (int i = start; i <= end; i++) {
                String varianteName = _baseName + "-" + i;
                ParcoursVariante variante = new ParcoursVariante(varianteName);
                // The candidate is freshly built and passed as the one to exclude. If the raid
                // reports another variante with this name, return leaves the dialog open and
                // nothing reaches the callback.
                if (_presenter.getRaid().existsAnotherVarianteWithSameName(varianteName, variante)) {
                    DesktopView.beep();
                    _errorLabel.setText(L10n.getString("multiple_variante_editor.error", varianteName));
                    return;
                } else {
                    _listVariante.add(variante);
                }
            }
            _updateCallback.accept(_listVariante);
            dispose();
        });
        setDefaultButton(button);
        return button;
    }

    private JPanel _createStartAndEndPanel() {
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(_createStartPanel());
        centerPanel.add(_createEndPanel());
        centerPanel.add(_createErrorPanel());
        return centerPanel;
    }

    private JPanel _createStartPanel() {
        JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel startLabel = new JLabel(L10n.getString("multiple_variante_editor.start_label"));
        startPanel.add(startLabel);
        SpinnerModel model = new SpinnerNumberModel(1, 1, 99, 1);
        _startSpinner = new JSpinner(model);
        _startSpinner.addChangeListener(e -> {
            // Raising start to or past end pushes end to start + 1, e.g. start 5 with end 5 sets
            // end to 6.
            if ((int)_startSpinner.getValue() >= (int)_endSpinner.getValue()) {
                _endSpinner.setValue(((int)_startSpinner.getValue()) + 1);
            }
        });
        startPanel.add(_startSpinner);
        return startPanel;
    }

    private JPanel _createEndPanel() {
        JPanel endPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel endLabel = new JLabel(L10n.getString("multiple_variante_editor.end_label"));
        endPanel.add(endLabel);
        SpinnerModel model = new SpinnerNumberModel(2, 1, 99, 1);
        _endSpinner = new JSpinner(model);
        _endSpinner.addChangeListener(e -> {
            // Lowering end to or below start snaps it back to start + 1. That setValue fires this
            // listener again, which then finds start below end and stops.
            if ((int) _startSpinner.getValue() >= (int) _endSpinner.getValue()) {
                _endSpinner.setValue(((int)_startSpinner.getValue()) + 1);
            }

        });
        endPanel.add(_endSpinner);
        return endPanel;
    }

    private JPanel _createTitleLabel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("multiple_variante_editor.label")));
        return panel;
    }
}
