/*
 * Checked exception for bad CSV input; its message ends with a localized suffix naming the
 * offending line number.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;

public class InvalidCsvDataException extends Exception {

    public InvalidCsvDataException(final String message, int lineNumber) {
        super(message + L10n.getString("error_line", lineNumber));
    }
}
