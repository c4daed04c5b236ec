// Stand-in for the Facebook SDK's com.facebook.CallbackManager (facebook-core; the sign-in service
// is not rebuilt here): passes activity results on to the Facebook callbacks registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** True if the result belonged to a registered Facebook callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
