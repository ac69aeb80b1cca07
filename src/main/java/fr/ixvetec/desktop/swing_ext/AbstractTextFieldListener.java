/*
 * Adapts DocumentListener so that inserting or removing text calls the one abstract method,
 * perform(); subclasses implement only that.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@ExcludeFromJacocoGeneratedReport
public abstract class AbstractTextFieldListener implements DocumentListener {

    public abstract void perform();

    /**
     * Attribute changes are ignored, so only content edits reach perform.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {

    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.perform();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.perform();
    }
}
