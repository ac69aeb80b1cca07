/*
 * Sends every insertion and removal through replace. replace rebuilds the document's whole text
 * with the edit applied and hands it to the validation function, and only then lets the superclass
 * apply the edit. A field is therefore judged on its complete text, never on the fragment typed.
 */
package fr.ixvetec.desktop.swing_ext;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets an edit reach the document only when the whole text it would produce passes the
 * validation function; a refused edit is dropped.
 */
class TextFilter extends DocumentFilter {

    private final TextFieldValidationFunction _validationFunction;

    TextFilter(TextFieldValidationFunction validationFunction) {
        _validationFunction = validationFunction;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        // An insertion is a replace of zero characters at the offset, so it goes through the same
        // check.
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        StringBuilder newText = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        // A null text is treated as empty, so a replace that only deletes still builds and
        // validates the remaining text.
        newText.replace(offset, offset + length, text == null ? "" : text);
        if (_validationFunction.validate(newText.toString())) {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        // Removing 4 characters from "12,5" validates "", so the validation function decides
        // whether a field may be emptied.
        replace(fb, offset, length, "", null);
    }
}
