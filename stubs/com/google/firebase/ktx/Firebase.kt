// Stand-in for firebase-common-ktx's entry point (com.google.firebase.ktx.Firebase, not served
// here): the object the Firebase ktx extensions hang on.
package com.google.firebase.ktx

object Firebase
