/*
 * Gson envelope that unwraps the JSON "team" object into a Team.
 */
package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Team

data class TeamWrapper(val team: Team)
