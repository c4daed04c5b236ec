// Stand-in for firebase-analytics-ktx (com.google.firebase.analytics.ktx, not served here):
// `Firebase.analytics`, the app's FirebaseAnalytics (the stand-in needs no FirebaseApp).
package com.google.firebase.analytics.ktx

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(
        try {
            FirebaseApp.getInstance().applicationContext
        } catch (e: IllegalStateException) {
            // The real extension throws here instead, when there is no FirebaseApp.
            null
        }
    )
