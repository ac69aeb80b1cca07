package fr.ixvetec.utils;

import java.text.Normalizer;

public final class DiacriticUtils {

    private DiacriticUtils() {
    }

    /**
     * Removes the accents of a text and keeps its case ("Épée" gives "Epee").
     */
    public static String removeDiacritic(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
