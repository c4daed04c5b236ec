package com.sollevik.sollevik.models.gson

import com.sollevik.sollevik.models.Comment

/**
 * A single comment arrives under "comment" (add, edit, delete), a route's list under "comments".
 */
data class CommentsWrapper(@JvmField val comment: Comment?, @JvmField val comments: List<Comment>?)
