package fr.ixvetec.desktop.simulation;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Random;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * This class creates random values with precautions. Puce are generated with 7
 * digits and are unique. Random values are generated only once until reset.
 *
 */
final class RandomGenerator {

    // Random values already generated. Cleared by reset().
    private final HashSet<Integer> _generatedIntegers = new HashSet<>();
    /**
     * Kept apart from _generatedIntegers because a neighbouring code chosen by probing is recorded
     * only here.
     */
    private final HashSet<Integer> _generatedPuceId = new HashSet<>();

    private final Random _random;

    RandomGenerator() {
        _random = new Random();
    }

    /**
     * A fixed seed gives a repeatable sequence of values.
     */
    RandomGenerator(int seed) {
        _random = new Random(seed);
    }

    /**
     * After a reset, values returned earlier can be returned again.
     */
    void reset() {
        _generatedIntegers.clear();
        _generatedPuceId.clear();
    }

    /**
     * Returns 0 to bound - 1. These values are not recorded, so they can repeat.
     */
    int nextNumberLowerThan(int bound) {
        return _random.nextInt(bound);
    }

    /**
     * Generates 7 digits strings which represent puce codes and verifies the
     * unicity of each code. Several codes are separated by commas.
     *
     * @return string representing puces in the form of 7 digits. Leading 0 kept.
     */
    String nextUniquePuce(int numberOfPuce, boolean isMultiplePucePerTeam) {
        // Pads to 7 digits with leading zeros, for example 42 becomes "0000042".
        DecimalFormat formatter = new DecimalFormat("0000000");
        StringBuilder builder = new StringBuilder();

        // If the teams have a unique puce, this variable is forced to 1
        if (!isMultiplePucePerTeam && numberOfPuce > 1) {
            numberOfPuce = 1;
        }

        final int size = (int) Math.pow(10, 7);

        for (int i = 0; i < numberOfPuce; i++) {
            // Try to directly get an unique number.
            int randInt = _nextUniqueNumber(7);
            // If not, search another one among the next values.
            for (int j = 0; j < 10; j++) {
                // Wrap around to stay within 7 digits.
                int code = (randInt + j) % size;
                // check if a puce has already been generate.
                if (!_generatedPuceId.contains(code)) {
                    _generatedPuceId.add(code);
                    String puce = formatter.format(code);
                    builder.append(puce).append(",");
                    break;
                }
            }
        }

        // Remove last character (",")
        int indexToDelete = builder.lastIndexOf(",");
        if (indexToDelete >= 0) {
            builder.delete(indexToDelete, indexToDelete + 1);
        }

        return builder.toString();
    }

    /**
     * Get a random non generated integer dependent of the number of digits.
     *
     * @param exponent Number of digit.
     * @return A random number.
     * @throws ArrayIndexOutOfBoundsException Error of value generation
     */
    @VisibleForTesting
    int _nextUniqueNumber(int exponent) throws ArrayIndexOutOfBoundsException {

        // 10^exponent must fit in an int, so exponent is at most 9. With 7 the range is 0 to
        // 9999999.
        int size = (int) Math.pow(10, exponent);
        int randInt = _random.nextInt(size);

        // Probes linearly from a random start and wraps around, visiting each value once, so it
        // only fails when every value is already used.
        for (int i = 0; i < size; i++) {
            int number = (randInt + i) % size;

            if (!_generatedIntegers.contains(number)) {
                _generatedIntegers.add(number);
                return number;
            }
        }
        // Thrown once every value in the range has been returned since the last reset.
        throw new ArrayIndexOutOfBoundsException();
    }

}
