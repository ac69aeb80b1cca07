/*
 * Checks that every localization key the main sources use is in the bundle, with the test locale
 * set first. One test scans every .java file under src/main/java for literal first arguments of
 * L10n.getString. The other reads keys built at run time from a tab-separated list beside the
 * project, and is skipped when that list is unreadable. Both collect the keys whose lookup returns
 * the key itself, and expect none.
 */
package fr.ixvetec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class L10nTest {

    /** A whole first argument that is a string literal. */
    private static final Pattern LITERAL_KEY = Pattern.compile("L10n\\.getString\\(\\s*\\(*\\s*\"([^\"]+)\"\\s*\\)*\\s*[,)]");

    @BeforeAll
    static void setUp() {
        IxveTec.setLocaleForTests();
    }

    /** L10n returns the key itself when the bundle lacks it. */
    private static List<String> _missing(Stream<String> keys) {
        // Distinct and sorted, so a failure lists each missing key once, in order.
        return keys.filter(key -> L10n.getString(key).equals(key)).distinct().sorted().toList();
    }

    private static String _read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            // Wrapped because the forEach lambda cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void everyLiteralKeyOfTheCodeIsInTheBundle() throws IOException {
        TreeSet<String> keys = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            files.filter(file -> file.toString().endsWith(".java")).forEach(file -> {
                // A key built by concatenation, such as "a" + b, is not matched, because the
                // pattern needs a comma or a closing parenthesis after the literal.
                Matcher matcher = LITERAL_KEY.matcher(_read(file));
                while (matcher.find()) {
                    keys.add(matcher.group(1));
                }
            });
        }

        assertEquals(List.of(), _missing(keys.stream()));
    }

    @Test
    void everyKeyBuiltAtRunTimeIsInTheBundle() throws IOException {
        Path keyList = Path.of("../shared/gaps/l10n-keys.txt");
        assumeTrue(Files.isReadable(keyList), "no key list next to the project");

        // The key is the first tab-separated column of each line.
        assertEquals(List.of(), _missing(Files.readAllLines(keyList).stream().map(line -> line.split("\t")[0])));
    }
}
