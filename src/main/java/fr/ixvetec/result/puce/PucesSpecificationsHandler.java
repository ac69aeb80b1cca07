/*
 * Checks whether a puce's memory can hold the balises of each etape of a parcours variant.
 * Capacities come from puce id ranges, read once from a bundled JSON resource in the constructor.
 * The first range holding the id gives the memory, and each etape's balise total is compared with
 * it.
 */
package fr.ixvetec.result.puce;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.ixvetec.L10n;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.ParcoursVariante;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

public final class PucesSpecificationsHandler {
    private final List<Map<String, String>> _pucesSpecifications;

    public PucesSpecificationsHandler() {
        _pucesSpecifications = _getListSpecifications();
    }

    public boolean isPuceIncompatibleWithParcours(String puceId, ParcoursVariante variante, StringBuilder errorMessage) {
        // The reason is appended to errorMessage only when the result is true.
        return !_isPuceCompatibleWithParcours(puceId, variante, _pucesSpecifications, errorMessage);
    }

    @VisibleForTesting
    static boolean _isPuceCompatibleWithParcours(String puceId, ParcoursVariante variante, List<Map<String, String>> listSpecifications, StringBuilder errorMessage) {
        // An empty id counts as compatible; any other id must parse as an int, or parseInt throws.
        if (puceId.isEmpty()) return true;
        int puce = Integer.parseInt(puceId);

        for (final Map<String, String> specifications : listSpecifications) {
            int minPuce = Integer.parseInt(specifications.get("min"));
            int maxPuce = Integer.parseInt(specifications.get("max"));
            // Bounds are inclusive and only the first matching range is used; an id outside all
            // ranges is compatible.
            if (puce >= minPuce && puce <= maxPuce) {
                final int memory = Integer.parseInt(specifications.get("memory"));
                return _hasNoTooBigEtape(variante, memory, errorMessage);
            }
        }

        return true;
    }

    @VisibleForTesting
    static boolean _hasNoTooBigEtape(ParcoursVariante variante, int puceCapacity, StringBuilder errorMessage) {
        for (Etape etape : variante.getEtapeVector()) {
            int baliseCounter = 0;
            // Balises are summed across all epreuves of the etape: 10 and 15 against a capacity of
            // 20 gives 25, which fails.
            for (Epreuve epreuve : variante.getEpreuvesOfEtape(etape).getEpreuveVector()) {
                baliseCounter += epreuve.getBaliseVector().getSize();
            }
            if (baliseCounter > puceCapacity) {
                errorMessage.append(L10n.getString("puce_specification.errorMessage", baliseCounter, puceCapacity));
                return false;
            }
        }

        return true;
    }

    private static List<Map<String, String>> _getListSpecifications() {
        try {
            final InputStream inputStream = PucesSpecificationsHandler.class.getResourceAsStream("/fr/ixvetec/puces_specifications.json");
            assert inputStream != null;
            final ObjectMapper objectMapper = new ObjectMapper();
            final TypeReference<List<Map<String, String>>> objectTypeReference = new TypeReference<List<Map<String, String>>>() {
            };
            return objectMapper.readValue(inputStream, objectTypeReference);
        } catch (IOException e) {
            // A read failure yields an empty list, so every numeric puce id then passes the check.
            return Collections.emptyList();
        }
    }
}
