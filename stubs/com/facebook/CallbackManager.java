// Stand-in for the Facebook SDK's CallbackManager (not served here): the share stand-in starts no activity for result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false; the SDK's manager passes results to its registered callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
