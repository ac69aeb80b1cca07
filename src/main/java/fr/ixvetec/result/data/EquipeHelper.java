/*
 * Groups EtapePuceResult entries by getEquipeBib into a LinkedHashMap, so keys follow the order in
 * which each bib first appears and each list keeps input order; a null bib makes groupingBy throw.
 */
package fr.ixvetec.result.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class EquipeHelper {
    public static Map<String, List<EtapePuceResult>> groupByEquipes(List<EtapePuceResult> data) {
        return data
                .stream()
                .collect(
                        Collectors.groupingBy(
                                EtapePuceResult::getEquipeBib,
                                LinkedHashMap::new, // préserver l’ordre d’insertion
                                Collectors.mapping(Function.identity(), Collectors.toList())
                        )
                );
    }
}
