package com.sollevik.sollevik.legalagreement;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentTransaction;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;

import app.crag.LegalFragment;
import app.database.AppDatabase;
import app.legal.LegalAgreementHelper;

/**
 * Asks the climber to accept the terms of use and the privacy policy (both required) and whether
 * to get promotional emails; the consent is stored and sent to the server.
 */
public class ActivityLegalAgreement extends AppCompatActivityLokalised {

    public LegalAgreementHelper helper;
    public CheckBox allCheckBox;
    public CheckBox termsCheckBox;
    public CheckBox privacyCheckBox;
    public CheckBox emailCheckBox;
    public Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_agreement);
        helper = new LegalAgreementHelper(this);
        // The documents are downloaded again so the newest texts are shown.
        helper.syncAgreement();

        allCheckBox = findViewById(R.id.checkBox_all);
        termsCheckBox = findViewById(R.id.checkBox_terms);
        privacyCheckBox = findViewById(R.id.checkBox_privacy);
        emailCheckBox = findViewById(R.id.checkBox_email);
        continueButton = findViewById(R.id.button_continue);

        allCheckBox.setOnClickListener(v -> {
            boolean checked = allCheckBox.isChecked();
            termsCheckBox.setChecked(checked);
            privacyCheckBox.setChecked(checked);
            emailCheckBox.setChecked(checked);
            updateContinueButton();
        });
        termsCheckBox.setOnCheckedChangeListener((button, checked) -> updateContinueButton());
        privacyCheckBox.setOnCheckedChangeListener((button, checked) -> updateContinueButton());

        findViewById(R.id.terms_container).setOnClickListener(v ->
                showLegalDocument(getString(R.string.terms_of_use), "Terms"));
        findViewById(R.id.privacy_container).setOnClickListener(v ->
                showLegalDocument(getString(R.string.privacy_policy), "Privacy"));

        continueButton.setOnClickListener(v -> {
            helper.saveConsent(emailCheckBox.isChecked());
            finish();
        });
        findViewById(R.id.textView_disagree).setOnClickListener(v -> finish());
        updateContinueButton();
    }

    /**
     * Both required documents must be accepted before the climber can go on.
     */
    public final void updateContinueButton() {
        continueButton.setEnabled(termsCheckBox.isChecked() && privacyCheckBox.isChecked());
    }

    public final void showLegalDocument(String title, String document) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("legal", AppDatabase.legalInfo.getContent(document));
        LegalFragment legalFragment = new LegalFragment();
        legalFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(android.R.id.content, legalFragment)
                .addToBackStack(null)
                .commit();
    }
}
