/*
 * Shows a modal list of recent files, with a name column and a right-aligned date column, and
 * returns the user's choice as an int: the chosen row index, -1 for cancel or for closing without
 * a choice, or -2 for the third button. showInputDialog builds a read-only table model, sizes its
 * columns through _createFileTable and _setFixedColumnWidth, and wires the buttons, a
 * double-click, a delete shortcut and a right-click menu. Every listener writes into one shared
 * AtomicReference, which is read once setVisible(true) returns. Deleting a row removes the same
 * position from RecentProjectsFileHandler's stored list and from the table model.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.setting_menu.RecentProjectsFileHandler;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@ExcludeFromJacocoGeneratedReport
final class RecentFileDialog {

    /**
     * namesAndDates[0] holds the names and namesAndDates[1] the dates, matched by index, so the
     * dates array must be at least as long as the names array. An empty names array gives an empty
     * table in which Open can never be enabled. Example: choosing the third row and pressing Open
     * returns 2.
     */
    static int showInputDialog(Frame parent, String title, String[][] namesAndDates, String openLabel, String cancelLabel, String otherLabel) {
        GDialog dialog = new GDialog(parent, title, true);
        // The lambdas can only capture effectively final locals, so the result goes into this
        // holder. It starts at -1 so that closing the window without any button gives the same
        // result as Cancel.
        AtomicReference<Integer> returnValue = new AtomicReference<>(-1);

        String[] names = namesAndDates[0];
        String[] dates = namesAndDates[1];

        // The header strings are never seen, because _createFileTable removes the table header.
        final String[] header = {"", ""};
        Object[][] donnees = new Object[names.length][2];
        for (int i = 0; i < names.length; i++) {
            donnees[i][0] = names[i];
            donnees[i][1] = dates[i];
        }
        // Making every cell non-editable lets a double-click reach the mouse listener as a choice
        // rather than starting a cell edit.
        DefaultTableModel tableModel = new DefaultTableModel(donnees, header) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = _createFileTable(tableModel);
        JButton openButton = _createOpenButton(openLabel, event -> {
            // With no selection the result stays at -1, although the selection listener keeps the
            // button disabled in that case.
            if (table.getSelectedRow() != -1)
                returnValue.set(table.getSelectedRow());
            dialog.dispose();
        });
        JButton cancelButton = _createCancelButton(cancelLabel, dialog, event -> {
            returnValue.set(-1);
            dialog.dispose();
        });

        ListSelectionModel cellSelectionModel = table.getSelectionModel();
        cellSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The Open button is enabled only while a row is selected.
        cellSelectionModel.addListSelectionListener(e -> openButton.setEnabled(table.getSelectedRow() > -1));

        JPanel fileListPanel = new JPanel(new BorderLayout());
        fileListPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        fileListPanel.add(table, BorderLayout.CENTER);

        AbstractAction deleteAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedIndex = table.getSelectedRow();
                if (selectedIndex < 0) {
                    return;
                }
                // The table row index is used as an index into getRecentFilePaths(), so the rows
                // must stay in the same order as that list. Both shrink by one entry here, which
                // keeps later deletions aligned.
                RecentProjectsFileHandler.removeFromRecentFiles(RecentProjectsFileHandler.getRecentFilePaths()[selectedIndex]);
                tableModel.removeRow(selectedIndex);
                tableModel.fireTableDataChanged();
            }
        };

        SwingUtils.addDeleteShortcut(table, deleteAction);

        JMenuItem deleteMenuItem = new JMenuItem(L10n.getString("recent_file_handler.delete_message"));
        deleteMenuItem.addActionListener(deleteAction);
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(deleteMenuItem);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A left double-click returns the selected row directly. If no row is selected,
                // this returns -1, the same as Cancel.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
                    returnValue.set(table.getSelectedRow());
                    dialog.dispose();
                }
                // The menu opens only on a single right-click while a row is already selected, and
                // its delete item acts on that selection.
                if(SwingUtilities.isRightMouseButton(e) &&
                        e.getClickCount() == 1 && table.getSelectedRow() >= 0) {
                    popupMenu.show(table, e.getX(), e.getY());
                }
            }
        });

        JButton otherButton = _createOtherButton(otherLabel, event -> {
            // -2 cannot be confused with a row index or with the -1 cancel value.
            returnValue.set(-2);
            dialog.dispose();
        });
        JPanel buttonContainer = new JPanel(new FlowLayout());
        buttonContainer.add(openButton);
        buttonContainer.add(cancelButton);
        buttonContainer.add(otherButton);

        Container container = dialog.getContentPane();
        container.setLayout(new BorderLayout());
        container.add(fileListPanel, BorderLayout.CENTER);
        container.add(buttonContainer, BorderLayout.SOUTH);
        dialog.setContentPane(container);
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // The value is read after setVisible(true), so it is only final if that call blocks until
        // the dialog is disposed.
        return returnValue.get();
    }

    private static JButton _createCancelButton(String cancelLabel, GDialog dialog, ActionListener l) {
        JButton cancelButton = new JButton(cancelLabel);
        dialog.setCancelButton(cancelButton);
        cancelButton.addActionListener(l);
        return cancelButton;
    }

    private static JButton _createOtherButton(String otherLabel, ActionListener l) {
        JButton otherButton = new JButton(otherLabel);
        otherButton.addActionListener(l);
        return otherButton;
    }

    private static JTable _createFileTable(DefaultTableModel tableModel) {
        JTable table = new JTable();
        table.setModel(tableModel);
        table.setTableHeader(null);
        table.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _setFixedColumnWidth(table);
        return table;
    }

    /**
     * Each column's preferred width is the widest rendered cell plus the intercell spacing, kept
     * within the column's min and max widths. The row loop stops early once max is reached.
     * Example: cells 80 and 120 wide with a spacing of 1 give 121.
     */
    private static void _setFixedColumnWidth(JTable table) {
        // With auto-resize off, the computed widths are kept rather than stretched to fill the
        // table.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int x = 0; x < table.getColumnCount(); x++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(x);
            int max = tableColumn.getMaxWidth();
            int min = tableColumn.getMinWidth();
            for (int y = 0; y < table.getRowCount(); y++) {
                TableCellRenderer cellRenderer = table.getCellRenderer(y, x);
                Component c = table.prepareRenderer(cellRenderer, y, x);
                int v = c.getPreferredSize().width + table.getIntercellSpacing().width;
                min = Math.max(min, v);
                if (min >= max) {
                    min = max;
                    break;
                }
            }
            tableColumn.setPreferredWidth(min);
        }
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Column 1 always exists because the model is built with exactly two columns. Its dates
        // are right-aligned.
        table.getColumnModel().getColumn(1).setCellRenderer( rightRenderer );
    }

    private static JButton _createOpenButton(String openLabel, ActionListener l) {
        JButton openButton = new JButton(openLabel);
        // The button starts disabled and is enabled by the selection listener in showInputDialog.
        openButton.setEnabled(false);
        openButton.addActionListener(l);
        return openButton;
    }
}
