/*
 * Checks that removeDiacritic strips accents while keeping letter case, spaces and hyphens.
 */
package fr.ixvetec.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DiacriticUtilsTest {

    @Test
    void accentsGoAndCaseStays() {
        assertEquals("Epee Ile-de-France", DiacriticUtils.removeDiacritic("Épée Île-de-France"));
    }
}
