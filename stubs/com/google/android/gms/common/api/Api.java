// Stand-in for Play Services' Api (not served by any registry here).
package com.google.android.gms.common.api;

/** Token of an API that a GoogleApiClient is built with. */
public final class Api {
}
