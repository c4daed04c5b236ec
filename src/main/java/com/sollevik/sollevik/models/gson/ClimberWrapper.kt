/*
 * Read the token as meta?.token, because meta is null unless a signup answered.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Climber

/**
 * Matches a JSON body of the form {"climber": {...}, "meta": {"token": "..."}}. The meta part comes
 * with a signup, which hands out the new climber's token.
 */
data class ClimberWrapper(val climber: Climber, val meta: Meta?) {
    data class Meta(val token: String)
}
