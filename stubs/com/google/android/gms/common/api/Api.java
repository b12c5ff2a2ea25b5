/*
 * Stand-in for Play services' com.google.android.gms.common.api.Api (Play services is not here):
 * a token naming an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
