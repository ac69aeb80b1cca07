/*
 * Predicate over a text; JCustomTextField passes one to TextFilter.
 */
package fr.ixvetec.desktop.swing_ext;

@FunctionalInterface
public interface TextFieldValidationFunction {
    boolean validate(String text);
}
