// Stand-in for the Facebook SDK's Sharer (not served here): only its Result type.
package com.facebook.share;

public interface Sharer {
    /**
     * Empty, unlike the SDK's Result, which has getPostId.
     */
    final class Result {
    }
}
