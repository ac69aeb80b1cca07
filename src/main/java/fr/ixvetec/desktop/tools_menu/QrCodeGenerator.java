/*
 * Modal dialog for choosing a base URL and the parcours to turn into QR codes. The URL field
 * starts from the publication URL in GlobalSettings, and one checkbox is made per parcours name.
 * Generate passes the trimmed URL, the ticked names and the raid name to Presenter, which uses
 * this dialog as the parent of its messages. The dialog closes on Generate only when Presenter
 * reports success; Escape and Cancel close it at any time.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
public class QrCodeGenerator extends GDialog {

    /**
     * Filled in the order of parcoursNames, so index i of this list and of parcoursNames name the
     * same parcours; the Generate listener relies on that.
     */
    private final List<JCheckBox> _checkboxes = new ArrayList<>();
    private final Presenter _presenter;
    private final JTextField _textField;

    public QrCodeGenerator(DesktopView desktopView, GlobalSettings globalSettings, String raidName, List<String> parcoursNames) {
        super(desktopView);
        // Created here because both the URL panel and the Generate listener use it.
        _textField = new JTextField();
        _presenter = new Presenter(this, globalSettings);

        setTitle(L10n.getString("qr_code.window.title"));
        // Being modal, a caller's setVisible(true) blocks until the dialog is disposed.
        setModal(true);

        _initializeUI(globalSettings, raidName, parcoursNames);
        // Sizes the dialog to its components, so it must follow _initializeUI.
        pack();
    }

    private void _initializeUI(GlobalSettings globalSettings, String raidName, List<String> parcoursNames) {
        var panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        panel.add(_createUrlPanel(globalSettings), BorderLayout.NORTH);
        panel.add(_createCheckboxPanel(parcoursNames), BorderLayout.CENTER);
        panel.add(_createButtonPanel(raidName, parcoursNames), BorderLayout.SOUTH);

        add(panel);
    }

    private JPanel _createUrlPanel(GlobalSettings globalSettings) {
        var panel = new JPanel();
        String url = globalSettings.getPublicationUrl();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JLabel label = new JLabel(L10n.getString("qr_code.text.label"));
        _textField.setColumns(20);
        _textField.setText(url);
        panel.add(label);
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(_textField);
        return panel;
    }

    private JComponent _createCheckboxPanel(List<String> parcoursNames) {
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(new JLabel(L10n.getString("qr_code.parcours.parcours.label")));
        var checkboxPanel = new JPanel();
        // The 20-pixel left inset indents the checkboxes under their label.
        checkboxPanel.setBorder(BorderFactory.createEmptyBorder(8, 20, 8, 0));
        checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.Y_AXIS));

        for (String parcoursName : parcoursNames) {
            JCheckBox checkBox = new JCheckBox(parcoursName);
            _checkboxes.add(checkBox);
            checkboxPanel.add(checkBox);
        }

        panel.add(checkboxPanel);
        JScrollPane scrollPane = new JScrollPane();
        // The label and the checkboxes scroll together, so a long parcours list stays reachable.
        scrollPane.setViewportView(panel);
        return scrollPane;
    }

    private JPanel _createButtonPanel(String raidName, List<String> parcoursNames) {
        var buttonPanel = new JPanel(new FlowLayout());

        // Generate button
        var generateButton = new JButton(L10n.getString("qr_code.generate.button"));
        // Enter clicks Generate through the root pane's default button.
        setDefaultButton(generateButton);
        generateButton.addActionListener(e -> {
            List<String> selectedParcoursNames = new ArrayList<>();
            for (int i = 0; i < _checkboxes.size(); i++) {
                if (_checkboxes.get(i).isSelected()) {
                    selectedParcoursNames.add(parcoursNames.get(i));
                }
            }
            // On false (bad input, a cancelled save, or a write error) the dialog stays open with
            // its selections, so the user can retry.
            if (_presenter.generateQrCodes(_textField.getText().trim(), selectedParcoursNames, raidName)) {
                dispose();
            }
        });

        // Cancel button
        var cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener((ActionEvent event) -> {
            dispose();
        });
        // Escape clicks this button, which disposes the dialog.
        setCancelButton(cancelButton);

        buttonPanel.add(generateButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }
}
