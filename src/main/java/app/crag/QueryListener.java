package app.crag;

import androidx.appcompat.widget.SearchView;

import p.j_2;

/**
 * Bridges search view text submission into the search stream.
 */
public class QueryListener implements SearchView.m_2 {

    private final j_2 emitter;
    private final SearchFragment fragment;

    public QueryListener(SearchFragment fragment, j_2 emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    // Clears the map once, then passes the text on to the search stream
    @Override
    public boolean a(String query) {
        // Clears only on the first submit after the flag was reset, so later queries keep the map
        // as it is.
        if (!fragment.isMapCleared() && fragment.getMap() != null) {
            fragment.getMap().clearMap();
            fragment.setMapCleared(true);
        }
        emitter.d(query);
        // Returning false lets the search view carry on with its own submit handling.
        return false;
    }

    @Override
    public boolean b(String newText) {
        // Text changes are ignored; only submitted queries reach the stream.
        return false;
    }
}
