package com.sollevik.sollevik.topomaker.syncerror

/**
 * The server refused the synced item (HTTP 401 or 403).
 */
class PermissionException : Exception()
