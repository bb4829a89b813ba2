// Stand-in for the Facebook SDK's com.facebook.CallbackManager: nothing to route, as sharing goes through the browser.
package com.facebook;

import android.content.Intent;

/** Routes activity results to share callbacks; here no result is ever handled. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes {@link CallbackManager} instances. */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
