package com.sollevik.sollevik.topomaker.syncerror

/**
 * The server did not answer in time (HTTP 408) while an item was being synced.
 */
class ConnectionException : Exception()
