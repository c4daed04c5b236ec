package com.sollevik.sollevik.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities (through utilities.AppCompatActivityLokalised). The screens show
 * their texts in the device's language, the one the app reports to the server as app_lang.
 */
public class LocalisedAppCompatActivity extends AppCompatActivity {
}
