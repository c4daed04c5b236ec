/*
 * Abstract source that turns a query, a page, a limit and a scale type into a Selection, which can
 * be selected and gives a title.
 */
package app.search;

import android.widget.ImageView;

public abstract class MarkerSource {

  public interface Callback {
  }

  public abstract Selection createRequest(String query, Callback callback, int page, int limit, ImageView.ScaleType scaleType) ;

  public abstract class Selection {
    public abstract void select();
    public abstract String getTitle();
  }
}
