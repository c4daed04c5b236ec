/*
 * Reusable RxJava transformers that subscribe upstream on the io scheduler and deliver results on
 * the Android main thread, applied with compose() to Observable or Completable streams.
 */
package app.grade;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {
  public static <T> Observable.Transformer<T, T> applySingleSchedulers() {
    return upstream -> upstream
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Same scheduler pair for completable streams, which use different operator names.
   */
  public static Completable.Transformer applyCompletableSchedulers() {
    return upstream -> upstream
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }
}
