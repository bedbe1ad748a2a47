/*
 * Recent-search suggestion provider that copies its authority into the shared static field, then
 * registers it for query suggestions.
 */
package com.jalneno.global;

import android.content.SearchRecentSuggestionsProvider;

public class SearchProvider extends SearchRecentSuggestionsProvider {

	public SearchProvider() {
		FextApplication.SEARCH_AUTHORITY = BuildConfig.SEARCH_AUTHORITY;
		setupSuggestions(FextApplication.SEARCH_AUTHORITY, DATABASE_MODE_QUERIES); 
		} 
}
