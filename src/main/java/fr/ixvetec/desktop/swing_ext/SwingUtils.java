/*
 * Binds the Delete key, only while the component itself has focus, to the given action under the
 * key "Delete"; a second call on one component replaces the action.
 */
package fr.ixvetec.desktop.swing_ext;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class SwingUtils {

    public static void addDeleteShortcut(JComponent component, AbstractAction action) {
        InputMap inputMap = component.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = component.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        actionMap.put("Delete", action);
    }
}
