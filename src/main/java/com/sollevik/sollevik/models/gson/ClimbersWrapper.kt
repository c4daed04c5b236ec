/*
 * Gson envelope that unwraps a JSON "climbers" array into Climber objects.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Climber

data class ClimbersWrapper(val climbers: List<Climber>)
