package com.sollevik.sollevik.models.gson

/**
 * The subscription map holds plan_name, paid_until and subcategory. It is null while the server
 * has not yet confirmed a purchase.
 */
data class SubscriptionWrapper(val subscription: Map<String, String>?)
