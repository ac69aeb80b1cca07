/*
 * Text field whose document edits pass through a TextFilter built from the given validation
 * function.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

@ExcludeFromJacocoGeneratedReport
public final class JCustomTextField extends JTextField {

    public JCustomTextField(TextFieldValidationFunction validationFunction) {
        // The cast holds for JTextField's default plain document.
        var doc = (PlainDocument) this.getDocument();
        doc.setDocumentFilter(new TextFilter(validationFunction));
    }
}
