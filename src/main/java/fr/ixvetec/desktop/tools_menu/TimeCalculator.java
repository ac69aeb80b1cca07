/*
 * Standalone window with one text field. Pressing Enter evaluates its content with a new
 * TimeCalculatorModel and replaces it with the result, formatted by DateTimeUtils when the result
 * is a time and as a plain number otherwise. The field keeps an undo history, with Ctrl+Z to undo
 * and Ctrl+Y or Ctrl+Shift+Z to redo, and Ctrl+Q disposes the window.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.DateTimeUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.UndoManager;

public class TimeCalculator extends JFrame {

    private final JTextField _textField;

    public TimeCalculator() {
        // Frame setup
        setTitle(L10n.getString("time_calculator.window.title"));
        setSize(500, 100);

        // Panel principal
        var panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // Champ de saisie
        _textField = new JTextField();
        // Enter in this field fires the action listener added below, which calls _calculate.
        _textField.setFont(new Font("Monospaced", Font.PLAIN, 18));

        // Gestion des événements
        //noinspection Convert2MethodRef
        _textField.addActionListener(e -> _calculate());

        // Composants
        var label = new JLabel(L10n.getString("time_calculator.description.label"));
        panel.add(label, BorderLayout.NORTH);
        panel.add(_textField, BorderLayout.CENTER);

        // Ajout du panel
        add(panel);

        // Utiliser un UndoManager global pour le TextField
        var undoManager = new UndoManager();
        // Every document edit is recorded, including the text that _calculate writes, so a result
        // can be undone back toward the expression.
        _textField.getDocument().addUndoableEditListener(undoManager);

        Action undoAction = new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The check skips the call when there is nothing to undo, since UndoManager throws
                // in that case.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        };

        Action redoAction = new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        };
        // getInputMap() returns the WHEN_FOCUSED map, so these shortcuts act only while the field
        // has focus.
        _textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
        _textField.getActionMap().put("undo", undoAction);

        _textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
        _textField.getActionMap().put("redo", redoAction);

        // Ctrl+Shift+Z reuses the "redo" action key, so it shares the action bound above.
        _textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),
                "redo");

        _addShortCutToCloseWindow();
    }

    private void _addShortCutToCloseWindow() {
        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+Q work whichever component in the frame has focus; the
        // keystroke's own string serves as the action key.
        InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = this.getRootPane().getActionMap();
        KeyStroke ctrlQKey = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK);
        inputMap.put(ctrlQKey, ctrlQKey.toString());
        actionMap.put(ctrlQKey.toString(), new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                dispose();
            }
        });
    }

    private void _calculate() {
        // A new model per evaluation, so nothing carries over from one calculation to the next.
        var calculatorModel = new TimeCalculatorModel();
        String input = _textField.getText();
        try {
            TimeCalculatorModel.Result result = calculatorModel._evaluate(input);
            if (result.isTime) {
                // A time result is a millisecond count and is shown as formatted text.
                _textField.setText(DateTimeUtils.millisecondsToString(result.value));
            } else {
                _textField.setText(String.valueOf(result.value));
            }
        } catch (Exception ex) {
            // Any exception from evaluation or formatting leaves the typed text unchanged and
            // shows its message.
            JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
