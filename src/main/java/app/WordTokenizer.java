/*
 * Splits text into words and returns the distinct lowercased ones that pass a WordLengthFilter;
 * the public tokenize sets no length limit. The scan walks code points, ends a word at any
 * character that is not a letter, digit or underscore, and makes each CJK-range character a word
 * on its own. acceptToken drops digit-only tokens and feeds the rest to the filter, so "Hello,
 * World_1 42" yields {"hello", "world_1"}.
 */
package app;

import java.util.Set;

/**
 *  Utility class for tokenizing text and filtering words by length.
 *
 */

public final class WordTokenizer {
    private static TokenFlags flags = new TokenFlags();

    private static boolean acceptToken(String word, WordLengthFilter filter,
            int wordStart, TokenFlags flags) {
        boolean isAllDigits = true;
        // A digit-only token is dropped, with x or X allowed at index 1, so "42" and "0x12" are
        // dropped but "0x1F" is kept as "0x1f".
        for (int i = 0; i < word.length(); ++i) {
            int cp = word.codePointAt(i);
            if (!Character.isDigit(cp)) {
                if ((i != 1) || (word.charAt(i) != 'x')) {
                    if ((i != 1) || (word.charAt(i) != 'X')) {
                        isAllDigits = false;
                        break;
                    }
                }
            }
        }
        if (isAllDigits)
            return true;
        // addWord always returns true, so with this filter none of the callers' break statements
        // is taken.
        return filter.addWord(word.toLowerCase());
    }

    /**
     *  Tokenize text into a set of unique words.
     */
    public static java.util.Set tokenize(String
            text) {
        // Arguments are wordMax then wordMin, so this allows lengths 0 through Integer.MAX_VALUE;
        // the result is null, not an empty set, when no word is kept, as for empty text or "12
        // 34".
        return tokenize(text, flags,
                Integer.MAX_VALUE,
                0);
    }

    /**
     *  Tokenize text into a set of unique words, discard those that don't
     *  fall within the specified limits.
     *  @param wordMin Minimum length of a word
     *  @param wordMax Maximum length of a word
     */
    private static java.util.Set tokenize(String text, TokenFlags flags,
                    int wordMax, int wordMin) {
        WordLengthFilter filter = new WordLengthFilter(wordMin, wordMax);

        int wordStart = 0;
        boolean insideWord = false;
        // Equals text.length(); the loop steps by Character.charCount, so a supplementary code
        // point is read whole and never split between surrogates.
        int textEnd = Math.min(text.length(), text.length());

        int cp = 0;
        for (int i = 0; i < textEnd; i += Character.charCount(cp)) {
            cp = text.codePointAt(i);
            // CJK and related scripts: each such character is a word of its own
            boolean cjk;
            // Code points below 11904 outside this first range skip the long range test and count
            // as non-CJK.
            if ((cp >= 4352) && (cp <= 4607)) {
                cjk = true;
            } else if (cp >= 11904) {
                cjk = ((cp >= 11904) && (cp <= 12031))
                        || ((cp >= 12032) && (cp <= 12255))
                        || ((cp >= 12272) && (cp <= 12287))
                        || ((cp >= 12288) && (cp <= 12351))
                        || ((cp >= 12352) && (cp <= 12447))
                        || ((cp >= 12448) && (cp <= 12543))
                        || ((cp >= 12544) && (cp <= 12591))
                        || ((cp >= 12592) && (cp <= 12687))
                        || ((cp >= 12688) && (cp <= 12703))
                        || ((cp >= 12704) && (cp <= 12735))
                        || ((cp >= 12736) && (cp <= 12783))
                        || ((cp >= 12784) && (cp <= 12799))
                        || ((cp >= 12800) && (cp <= 13055))
                        || ((cp >= 13056) && (cp <= 13311))
                        || ((cp >= 13312) && (cp <= 19967))
                        || ((cp >= 16384) && (cp <= 42127))
                        || ((cp >= 19968) && (cp <= 40959))
                        || ((cp >= 44032) && (cp <= 55215))
                        || ((cp >= 42128) && (cp <= 42191))
                        || ((cp >= 63744) && (cp <= 64255))
                        || ((cp >= 65072) && (cp <= 65103))
                        || ((cp >= 131072) && (cp <= 173791))
                        || ((cp >= 194560) && (cp <= 195103));
            } else {
                cjk = false;
            }

            boolean nextInsideWord;
            if (cjk) {
                // A word in progress ends right before the CJK character, so "ab中c" yields "ab",
                // "中" and "c".
                if (insideWord) {
                    String prevWord = text.substring(wordStart, i);
                    insideWord = false;

                    if (!acceptToken(prevWord, filter, i, flags))
                        break;
                }

                String word = text.substring(i, i + Character.charCount(cp));
                if (!acceptToken(word, filter, i, flags))
                    break;
                nextInsideWord = false;
            } else {
                boolean isDelim;
                // Underscore stays inside words, so "foo_bar" is one token; any other code point
                // that is neither letter nor digit ends the current word.
                if (cp == '_')
                    isDelim = false;
                else {
                    isDelim = false;
                    if (!Character.isLetterOrDigit(cp)) {
                        isDelim = true;
                    }
                }

                if (isDelim) {
                    if (insideWord) {
                        insideWord = false;
                        String word = text.substring(wordStart, i);

                        if (!acceptToken(word, filter, wordStart, flags))
                            break;
                    }
                    nextInsideWord = false;
                } else {
                    nextInsideWord = true;
                }
            }

            // wordStart is set only on the step that enters a word, so it marks that word's first
            // code point.
            if (nextInsideWord) {
                if (!insideWord)
                    wordStart = i;
            }
            insideWord = nextInsideWord;
        }

        // Text ending inside a word would otherwise lose its last word, as with "hello world",
        // where "world" is flushed only here.
        if (insideWord) {
            String prevWord = text.substring(wordStart, textEnd);

            acceptToken(prevWord, filter, wordStart, flags);
        }

        return filter.getWords();
    }
}
