/*
 * Records the user's legal consent and starts the legal document downloads for the agreement
 * screen. saveConsent writes the consent columns to the climber row of the stored API token, then
 * sends matching form fields to the server through ClimberAuthManager with the callback from
 * createCallback. syncAgreement asks LegalDocsLoader for the privacy text and then the terms text.
 */
package app.legal;

import android.content.ContentValues;

import com.sollevik.sollevik.legalagreement.ActivityLegalAgreement;

import app.api.service.ClimberAuthManager;
import app.database.AppDatabase;
import app.database.ClimberDao;
import app.grade.LegalDocsLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegalAgreementHelper
{
    public ActivityLegalAgreement activity;

    public LegalAgreementHelper(ActivityLegalAgreement context)
    {
        this.activity = context;
    }

    public void saveConsent(boolean wantsEmails)
    {
        // The local row is written before the network request is built, so the stored consent is
        // set whatever the server later replies.
        ContentValues values = new ContentValues();
        values.put("TermsAccepted", 2);
        values.put("PrivacyAccepted", 2);
        values.put("PromotionalEmails", wantsEmails);
        ClimberDao climberDao = AppDatabase.climbers;
        climberDao.updateClimber(climberDao.getApiToken().climberId, values);

        ClimberAuthManager apiRequest = new ClimberAuthManager(activity, createCallback());
        Map<String, String> params = new HashMap<>();
        params.put("climber[terms_accepted]", "1");
        params.put("climber[privacy_accepted]", "1");
        // The server gets the email choice as the string "1" or "0", while the local column gets
        // the boolean itself.
        params.put("climber[promotional_emails]", wantsEmails ? "1" : "0");
        apiRequest.updateClimber(params);
    }

    public void syncAgreement()
    {
        LegalDocsLoader loader = new LegalDocsLoader(new LegalDocsLoader.LegalDocsCallback() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onError(String error) {
            }
        });

        loader.loadPrivacy();
        loader.loadTerms();
    }

    public final ClimberAuthManager.AuthCallback createCallback()
    {
        return new ClimberAuthManager.AuthCallback()
        {
            @Override
            public void onError(int statusCode, List<String> errorMessages)
            {

            }

            @Override
            public void onStatus(String status)
            {

            }
        };
    }
}
