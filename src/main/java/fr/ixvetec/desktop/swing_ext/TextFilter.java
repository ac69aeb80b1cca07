package fr.ixvetec.desktop.swing_ext;

import javax.swing.text.DocumentFilter;

class TextFilter extends DocumentFilter {

    TextFilter(TextFieldValidationFunction validationFunction) {
    }
}
