package app.grade;

import p.d_2;
import p.l.b.a;

public class RxSchedulers {
  /**
   * Shared scheduler chain for single-value streams, so callers apply the same subscribe and
   * observe threads as the loaders.
   */
  public static <T> d_2.c_2<T, T> applySingleSchedulers() {
    return upstream -> upstream
        .G(p.r.a.c())
        .v(a.b());
  }

  /**
   * Same scheduler pair for observable streams, which use different operator names.
   */
  public static p.a.h_2 applyObservableSchedulers() {
    return upstream -> upstream
        .h(p.r.a.c())
        .e(a.b());
  }
}
