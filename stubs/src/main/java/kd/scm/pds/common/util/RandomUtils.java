// Replacement for a sibling module: random codes.
package kd.scm.pds.common.util;

import java.security.SecureRandom;
import java.util.Set;

public class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A code of the given number of digits that the set does not hold yet; it is added to the set.
     * Longer codes are made once every code of the length is taken.
     */
    public static String generateRandomCode(int length, Set<String> usedCodes) {
        int digits = Math.max(length, 1);
        while (usedCodes.size() >= Math.pow(10, digits)) {
            digits++;
        }
        String code;
        do {
            StringBuilder text = new StringBuilder(digits);
            for (int i = 0; i < digits; i++) {
                text.append(RANDOM.nextInt(10));
            }
            code = text.toString();
        } while (usedCodes.contains(code));
        usedCodes.add(code);
        return code;
    }
}
