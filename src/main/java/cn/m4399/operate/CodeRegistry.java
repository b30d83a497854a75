/*
 * Fixed string sets of result codes are filled once in the static initializer and then only read.
 * Lookups are exact string matches, so "0" matches but "00" or null does not.
 */
package cn.m4399.operate;

import java.util.HashSet;
import java.util.Set;

/**
 * Static sets of result codes: known, special and rare ones.
 */
public final class CodeRegistry {
    private static final Set<String> knownCodes = new HashSet<>();
    private static final Set<String> specialCodes = new HashSet<>();
    private static final Set<String> rareCodes = new HashSet<>();

    static {
        knownCodes.add("0");
        knownCodes.add("39");
        knownCodes.add("54");
        knownCodes.add("55");
        knownCodes.add("77");
        knownCodes.add("126");
        knownCodes.add("136");
        knownCodes.add("222");

        knownCodes.add("160");
        knownCodes.add("161");
        knownCodes.add("162");
        knownCodes.add("163");
        specialCodes.add("160");
        specialCodes.add("222");
        specialCodes.add("161");
        specialCodes.add("162");
        specialCodes.add("163");

        rareCodes.add("161");
        rareCodes.add("162");
        rareCodes.add("163");
    }

    /**
     * Every special code is also added to the known set, so a true result here implies isKnownCode
     * is true as well.
     */
    public static boolean isSpecialCode(String resultCode) {
        return specialCodes.contains(resultCode);
    }

    public static boolean isKnownCode(String resultCode) {
        return knownCodes.contains(resultCode);
    }
}
