/*
 * Bridges a SearchView to an Rx subscriber. Submitted queries go into the search stream, and the
 * fragment's map is cleared on the first submit. Typed text is ignored, so only submits trigger
 * searches.
 */
package app.crag;

import androidx.appcompat.widget.SearchView;

import rx.Subscriber;

public class QueryListener implements SearchView.OnQueryTextListener {

    private final Subscriber emitter;
    private final SearchFragment fragment;

    public QueryListener(SearchFragment fragment, Subscriber emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    // Clears the map once, then passes the text on to the search stream
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!fragment.isMapCleared() && fragment.getMap() != null) {
            fragment.getMap().clearMap();
            fragment.setMapCleared(true);
        }
        emitter.onNext(query);
        // Returning false leaves the SearchView to carry out its default submit handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
