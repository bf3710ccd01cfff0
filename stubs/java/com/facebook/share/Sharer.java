/* Stand-in for the Facebook SDK's Sharer: holds the Result type of a share (stubs/, not the real
   library). */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
