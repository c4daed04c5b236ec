// Stand-in for com.google.android.gms.common.api.Api (play-services-base), Google Play services'
// API key handed to GoogleApiClient.Builder.addApi (a service of the device).
package com.google.android.gms.common.api;

public final class Api<O> {
}
