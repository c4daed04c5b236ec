/*
 * Redeems a gift code and, on success, stores the returned subscription for the logged-in climber;
 * on failure the callback gets the server's message instead.
 */
package app.api.service;

import com.sollevik.sollevik.models.ApiToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.database.ApiClient;
import app.database.AppDatabase;
import app.grade.RxSchedulers;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;
import timber.log.Timber;

public class GiftCodeService {

    public static void redeemGiftCode(String giftCode, final RedeemCallback callback) {
        // Read before the request, so a stored API token must already exist.
        ApiToken token = AppDatabase.climbers.getApiToken();
        ApiClient.getDefaultService().sendGiftCode(giftCode)
                .compose(RxSchedulers.applySingleSchedulers())
                .subscribe(responseData -> {
                    AppDatabase.climbers.updateSubscription(token.climberId, responseData.getSubscription(), null, false);
                    callback.onResult(true, null);
                }, error -> {
                    // Error bodies are read as JSON with a message field; a non-HTTP error fails
                    // the cast and, like an unreadable body, falls back to "Redeem error".
                    String errorMessage;
                    try {
                        String json = ((HttpException) error).response().errorBody().string();
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                        errorMessage = jsonObject.get("message").getAsString();
                    } catch (IOException | ClassCastException e) {
                        Timber.e(e);
                        errorMessage = "Redeem error";
                    }

                    callback.onResult(false, errorMessage);
                });
    }

    public interface RedeemCallback {
        void onResult(boolean success, String errorMessage);
    }
}
