/*
 * Types into the document of a JCustomTextField validated by
 * EquipeEditor._isIntegerSeparatedByComa, showing that the whole resulting text is judged rather
 * than the fragment.
 */
package fr.ixvetec.desktop.equipe_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.desktop.swing_ext.JCustomTextField;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

class PuceTextFieldTest {

    @Test
    void puceFieldRefusesALetterAndChecksTheWholeText() throws BadLocationException {
        JCustomTextField field = new JCustomTextField(EquipeEditor::_isIntegerSeparatedByComa);
        Document document = field.getDocument();
        document.insertString(0, "12", null);
        // ",5" alone is not a valid list, but the text it gives is.
        document.insertString(2, ",5", null);
        // "12,5a" fails validation, so the letter is dropped and the text stays "12,5".
        document.insertString(4, "a", null);
        assertEquals("12,5", field.getText());

        // Removing everything is accepted, so an empty text passes this validation.
        document.remove(0, 4);
        assertEquals("", field.getText());
    }
}
