/*
 * Downloads the privacy policy or terms HTML from the default API service, requesting on the io
 * scheduler and handling the result on the Android main thread. A successful body is saved through
 * AppDatabase.legalInfo under "Privacy" or "Terms" before onSuccess receives "privacy" or "terms".
 */
package app.grade;

import app.database.ApiClient;
import app.database.AppDatabase;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LegalDocsLoader {
  public interface LegalDocsCallback {
    void onSuccess(String documentType);

    void onError(String errorType);
  }

  public LegalDocsCallback callback;

  public LegalDocsLoader(LegalDocsCallback callback) {
    this.callback = callback;
  }

  public void loadPrivacy() {
    ApiClient.getDefaultService().getPrivacy()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
          // Reading the body can itself fail; that case reports "IOException", separate from the
          // "io" and "server" codes for a failed request.
          try {
            String htmlText = response.string();
            AppDatabase.legalInfo.saveContent("Privacy", htmlText);
            callback.onSuccess("privacy");
          } catch (IOException e) {
            e.printStackTrace();
            callback.onError("IOException");
          }
        }, throwable -> {
          // An IOException from the request maps to "io"; any other error maps to "server".
          if (throwable instanceof IOException) {
            callback.onError("io");
          } else {
            callback.onError("server");
          }
        });
  }

  public void loadTerms() {
    ApiClient.getDefaultService().getTerms()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
          try {
            String htmlText = response.string();
            AppDatabase.legalInfo.saveContent("Terms", htmlText);
            callback.onSuccess("terms");
          } catch (IOException e) {
            e.printStackTrace();
            callback.onError("IOException");
          }
        }, throwable -> {
          if (throwable instanceof IOException) {
            callback.onError("io");
          } else {
            callback.onError("server");
          }
        });
  }

}
