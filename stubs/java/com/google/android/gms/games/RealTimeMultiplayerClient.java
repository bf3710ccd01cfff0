/* Stand-in for Play services' RealTimeMultiplayerClient: the project only declares a field of this
   type and clears it, so it has no members (stubs/, not the real library). */
package com.google.android.gms.games;

public class RealTimeMultiplayerClient {
}
