/*
 * JDialog with helpers that bind Escape to a cancel button and Enter to a default button on its
 * root pane, so both act wherever focus sits inside the dialog.
 */
package fr.ixvetec.desktop.swing_ext;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class GDialog extends JDialog {

    /*
    /////////////////////////////////////////////////////////////////////////////
    // public methods
    /////////////////////////////////////////////////////////////////////////////
    */

    public GDialog(Frame owner) {
        super(owner);
    }

    public GDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public GDialog(Dialog owner) {
        super(owner);
    }

    public GDialog() {
    }

    /**
     * Escape is bound on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires
     * whichever child has focus, unless that child binds Escape itself. A later call rebinds the
     * same key, so only the last button given is clicked.
     */
    public final void setCancelButton(final JButton button) {
        // We map the key ESC with the action Dispatch closing event
        InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = this.getRootPane().getActionMap();
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        final String dispatchWindowClosingActionMapKey = "WINDOW_CLOSING";
        inputMap.put(escapeStroke, dispatchWindowClosingActionMapKey);

        // The action Dispatch closing event will simply trigger a click on the button
        //noinspection serial
        final Action dispatchClosing = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // doClick runs the button's own listeners, so Escape does exactly what clicking
                // that button does; the dialog closes only if those listeners close it.
                button.doClick();
            }
        };
        actionMap.put(dispatchWindowClosingActionMapKey, dispatchClosing);
    }

    public final void setDefaultButton(final JButton button) {
        this.getRootPane().setDefaultButton(button);
    }
}
