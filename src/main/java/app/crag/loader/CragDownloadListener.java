/*
 * Receives either the loaded crags or an error from a crag download.
 */
package app.crag.loader;

import com.sollevik.sollevik.models.Crag;

import java.util.List;

public interface CragDownloadListener {

    void onCragsLoaded(List<Crag> crags);

    void onError();
}
