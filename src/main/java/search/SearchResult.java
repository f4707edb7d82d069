package search;

/**
 * One finding of a {@link Searcher}.
 */
public class SearchResult {
}
