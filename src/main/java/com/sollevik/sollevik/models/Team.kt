/*
 * Models a team with its verification status, current and invited members, and a topo-editor flag.
 */
package com.sollevik.sollevik.models

import com.google.gson.annotations.SerializedName

class Team(val id: Int) {
    var name: String
    var verified: Boolean
    var members: List<out Climber>
    @SerializedName("premium_topo_editor")
    var premiumTopoEditor = false
    @SerializedName("invited_members")
    var invitedMembers: List<out Climber>

    // Filled by serialization
    @SerializedName("updated_at")
    var updatedAt = 0

    /**
     * Gives the non-defaulted properties starting values: blank name, unverified, and no members
     * or invitations.
     */
    init {
        name = ""
        verified = false
        members = emptyList()
        invitedMembers = emptyList()
    }
}
