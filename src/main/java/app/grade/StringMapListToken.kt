/*
 * Supplies the reflected generic type Gson needs to parse a list of string maps.
 */
package app.grade

import com.google.gson.reflect.TypeToken

class StringMapListToken : TypeToken<List<Map<String, String>>>()
