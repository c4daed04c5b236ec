/*
 * Supplies the reflected generic type Gson needs to parse a list of GradeSystem.
 */
package app.grade

import com.sollevik.sollevik.models.GradeSystem
import com.google.gson.reflect.TypeToken

class GradeSystemListToken : TypeToken<List<GradeSystem>>()
