package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog listing the balise codes from 31 to 500 in a multi-selection list, which is handed
 * to the callback on validate.
 */
@ExcludeFromJacocoGeneratedReport
final class MultipleBaliseEditor extends GDialog {

    private static final int FIRST_CODE = 31;
    private static final int LAST_CODE = 500;

    private final transient Consumer<JList<Integer>> _updateCallback;
    private JList<Integer> _baliseIdList;

    MultipleBaliseEditor(JFrame parent, Consumer<JList<Integer>> updateCallback) {
        super(parent);
        _updateCallback = updateCallback;
        setModal(true);
        setTitle(L10n.getString("multiple_balise_editor.title"));
        _initializeUI();
    }

    private void _initializeUI() {
        Integer[] codes = new Integer[LAST_CODE - FIRST_CODE + 1];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = FIRST_CODE + i;
        }
        _baliseIdList = new JList<>(codes);
        _baliseIdList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _baliseIdList.setLayoutOrientation(JList.VERTICAL_WRAP);
        _baliseIdList.setVisibleRowCount(15);
        // Every cell is as wide as the widest code plus a margin, so the columns do not touch.
        _baliseIdList.setPrototypeCellValue(LAST_CODE);
        _baliseIdList.setFixedCellWidth(_baliseIdList.getFixedCellWidth() + 10);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.add(new JLabel(L10n.getString("multiple_balise_editor.label")), BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(_baliseIdList);
        scrollPane.setPreferredSize(new Dimension(400, 300));
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);
        pack();
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        JButton button = new JButton(L10n.getString("validate"));
        button.addActionListener(event -> {
            _updateCallback.accept(_baliseIdList);
            dispose();
        });
        setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }
}
