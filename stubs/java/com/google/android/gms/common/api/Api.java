// Stand-in for Google Play services (common.api: Api), written for this project from its callers.
// A token passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
