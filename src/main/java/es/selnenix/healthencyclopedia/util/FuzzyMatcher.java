/*
 * Tests whether pattern occurs in word as a consecutive run, starting where pattern's first
 * character first appears. Null input fails and an empty pattern matches.
 */
package es.selnenix.healthencyclopedia.util;

public class FuzzyMatcher {

    public static boolean matchesSubsequence(String word, String pattern) {
        if(word == null || pattern == null) return false;
        if(pattern.length() > word.length()) return false;
        if (pattern.isEmpty()) {
            return true;
        }
        int i = 0;
        int j = 0;
        do {
            if (pattern.charAt(i) == word.charAt(j)) {
                i++;
                j++;
            } else {
                // A mismatch after matching starts ends the scan, so "aabc" fails for "ab".
                if (i > 0) break;
                j++;
            }
        } while (j < word.length() && i < pattern.length());
        return i == pattern.length();
    }

}
