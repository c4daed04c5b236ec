/*
 * Gson type token that lets JSON decode into a List<PointF>.
 */
package app.database

import android.graphics.PointF

import com.google.gson.reflect.TypeToken

class PointsTokenById : TypeToken<List<PointF>>()
