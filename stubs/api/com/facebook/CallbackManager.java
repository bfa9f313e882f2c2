// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// where the host hands activity results. The stand-ins answer without starting an activity, so
// no activity result is theirs and none is consumed.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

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
