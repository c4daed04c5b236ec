/*
 * Alias of LocalisedAppCompatActivity that adds no behaviour of its own.
 */
package com.sollevik.sollevik.utilities;

import com.sollevik.sollevik.base.LocalisedAppCompatActivity;

public class AppCompatActivityLokalised extends LocalisedAppCompatActivity {
}
