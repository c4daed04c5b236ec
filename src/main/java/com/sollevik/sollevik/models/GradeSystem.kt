/*
 * Names a grade system and marks which climbing genres use it.
 */
package com.sollevik.sollevik.models

data class GradeSystem(
        val name: String,
        val Boulder: Boolean,
        val Sport: Boolean,
        val Trad: Boolean)
