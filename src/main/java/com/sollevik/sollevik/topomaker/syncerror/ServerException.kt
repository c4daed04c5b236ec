package com.sollevik.sollevik.topomaker.syncerror

/**
 * The server failed while handling the synced item (HTTP 5xx). The item is kept so it can be
 * queued again.
 */
class ServerException(val item: Any) : Exception()
