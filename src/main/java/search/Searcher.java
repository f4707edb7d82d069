package search;

import java.util.List;

/**
 * Common contract, so search strategies can be swapped without changing callers.
 */
public interface Searcher {
    /**
     * Searches for the given pattern in the given text and returns the list of findings.
     * @param pattern Search pattern
     * @param text Text to search in
     */
    List<SearchResult> search(String pattern, String text);
}
