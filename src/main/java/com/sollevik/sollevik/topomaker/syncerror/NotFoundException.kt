package com.sollevik.sollevik.topomaker.syncerror

/**
 * The server no longer knows the synced item (HTTP 404). The item is kept so it can be retried or
 * deleted locally.
 */
class NotFoundException(val item: Any) : Exception()
