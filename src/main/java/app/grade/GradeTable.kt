/*
 * Converts climbing grades to and from a numeric point scale. A table maps each point value to a
 * list with one grade per system column, and a system's column is its position in the loaded
 * system list. Each discipline has a default system whose column is used for lookups. The lookup
 * methods load the tables and defaults on first use when the table is not yet initialised. The
 * system-list getters and indexOfSystem read lateinit fields, so calling them before
 * loadGradeTables throws.
 */
package app.grade

import app.database.AppDatabase
import com.sollevik.sollevik.models.GradeSystem

object GradeTable {
    /**
     * Keys are point values; each list's positions line up with the order of gradeSystems.
     */
    private lateinit var gradeTable: Map<Int, List<String?>>
    private lateinit var gradeSystems: List<GradeSystem>
    private lateinit var boulderSystems: List<GradeSystem>
    private lateinit var sportSystems: List<GradeSystem>
    private lateinit var tradSystems: List<GradeSystem>

    /**
     * These stay null until loadDefaults runs, and each getter below calls it again while its
     * value is still null.
     */
    private var defaultBoulderSystem: String? = null
    private var defaultSportSystem: String? = null
    private var defaultTradSystem: String? = null

    // Points -> grade in each system column; null where a system has no equivalent grade.
    private val defaultGradeTable = mapOf(
        100 to listOf("5.5",    "VB",  "10","3",  "3",  "III"),
        150 to listOf("5.6",    "V0-", "12","3+", "3+", "IV-"),
        200 to listOf("5.7",    "V0",  "14","4",  "4",  "IV"),
        250 to listOf("5.8",    "V0+", "16","4+", "4+", "IV+"),
        275 to listOf("5.8",    "V0+", "16","4+", "4+", "V-"),
        300 to listOf("5.9",    "V1",  "17","5",  "5",  "V"),
        350 to listOf("5.10a",  "V1+", "18","5+", "5+", "V+"),
        370 to listOf("5.10a",  "V1+", "18","5+", "5+", "VI-"),
        380 to listOf("5.10a",  "V1+", "18","5+", "5+", "VI"),
        400 to listOf("5.10b",  "V2",  "19","6A", "6a", "VI+"),
        450 to listOf("5.10c",  "V3",  "20","6A+","6a+","VII-"),
        500 to listOf("5.10d",  "V3+","20+", "6B", "6b", "VII"),
        550 to listOf("5.11a",  "V4",  "21","6B+","6b+","VII+"),
        600 to listOf("5.11b",  "V4+", "22","6C", "6c", "VII+"),
        650 to listOf("5.11c",  "V5",  "23","6C+","6c+","VIII-"),
        700 to listOf("5.11d",  "V5+","23+", "7A", "7a", "VIII"),
        750 to listOf("5.12a",  "V6",  "24","7A+","7a+","VIII+"),
        800 to listOf("5.12b",  "V7",  "25","7B", "7b", "VIII+"),
        850 to listOf("5.12c",  "V8",  "26","7B+","7b+","IX-"),
        900 to listOf("5.12d",  "V9",  "27","7C", "7c", "IX"),
        950 to listOf("5.13a",  "V10", "28","7C+","7c+","IX+"),
        1000 to listOf("5.13b", "V11", "29","8A", "8a", "X-"),
        1050 to listOf("5.13c", "V12", "30","8A+","8a+","X-"),
        1100 to listOf("5.13d", "V13", "31","8B", "8b", "X"),
        1150 to listOf("5.14a", "V14", "32","8B+","8b+","X+"),
        1200 to listOf("5.14b", "V15", "33","8C", "8c", "X+"),
        1250 to listOf("5.14c", "V16", "34","8C+","8c+","XI-"),
        1300 to listOf("5.14d", "V17", "35","9A", "9a", "XI"),
        1350 to listOf("5.15a", null,  "36",null, "9a+","XI+"),
        1400 to listOf("5.15b", null,  "37",null, "9b", "XII-"),
        1450 to listOf("5.15c", null,  "38",null, "9b+","XII-"),
        1500 to listOf("5.15d", null,  "39",null, "9c", "XII"),
        0 to listOf("?","?","?","?","?","?")
    )

    /**
     * Unknown points give "?", as do null cells. A null type, or any type other than "Boulder" or
     * "Traditional", uses the sport system. If the chosen system sits at column 1 of the default
     * table, 400 gives "V2". A null default name throws at the !! operator.
     */
    fun getGrade(points: Int, type: String?): String {
        if (!::gradeTable.isInitialized) {
            loadGradeTables()
            loadDefaults()
        }
        val grades = gradeTable[points] ?: return "?"
        val system = when (type) {
            "Boulder" -> getDefaultBoulderSystem()
            "Traditional" -> getDefaultTradSystem()
            else -> getDefaultSportSystem()
        }
        return grades[indexOfSystem(system!!)] ?: "?"
    }

    /**
     * Matches the grade against every column of each row and returns the key of the first row
     * containing it, in map order. Both mapOf and toMap keep insertion order, so "5.8" resolves to
     * 250 rather than 275. An unmatched grade gives 0.
     */
    fun pointsForGrade(grade: String): Int {
        if (!::gradeTable.isInitialized) {
            loadGradeTables()
            loadDefaults()
        }
        return gradeTable.entries.firstOrNull { grade in it.value }?.key ?: 0
    }

    fun getBoulderSystems(): List<GradeSystem> = boulderSystems

    /**
     * Groups points into bands 0 to 5; for example 550 falls in band 2. Zero, negative values and
     * values above 1500 give null.
     */
    fun categoryForPoints(points: Int): Int? = when (points) {
        in 1..299           -> 0
        in 300..399         -> 1
        in 400..699         -> 2
        in 700..999         -> 3
        in 1000..1299       -> 4
        in 1300..1500       -> 5
        else                -> null
    }

    /**
     * Builds 18 axis slots with labels at positions 1, 3, 6, 9, 12 and 15, taken from rows 250,
     * 300, 400, 700, 1000 and 1300 of the chosen column. The literal fallbacks apply when a row is
     * absent or its cell is null.
     */
    fun gradeColumns(type: String): Array<String> {
        if (!::gradeTable.isInitialized) {
            loadGradeTables()
            loadDefaults()
        }
        val col = when (type) {
            "Boulder" -> indexOfSystem(getDefaultBoulderSystem()!!)
            "Traditional" -> indexOfSystem(getDefaultTradSystem()!!)
            else -> indexOfSystem(getDefaultSportSystem()!!)
        }
        // Labels only at fixed positions; the remaining slots stay empty.
        val result = Array(18) { "" }
        result[1] = gradeTable[250]?.get(col) ?: "4"
        result[3] = gradeTable[300]?.get(col) ?: "5"
        result[6] = gradeTable[400]?.get(col) ?: "6a"
        result[9] = gradeTable[700]?.get(col) ?: "7a"
        result[12] = gradeTable[1000]?.get(col) ?: "8a"
        result[15] = gradeTable[1300]?.get(col) ?: "9a"
        return result
    }

    /**
     * Returns every distinct grade in the chosen column. The set collapses repeats such as "5.10a"
     * across 350, 370 and 380. Null cells are dropped, while the 0 row's "?" is kept when that row
     * exists.
     */
    fun gradesForType(genre: String): Collection<String> {
        if (!::gradeTable.isInitialized) { loadGradeTables(); loadDefaults() }
        val col = when (genre) {
            "Boulder" -> indexOfSystem(getDefaultBoulderSystem()!!)
            "Traditional" -> indexOfSystem(getDefaultTradSystem()!!)
            else -> indexOfSystem(getDefaultSportSystem()!!)
        }
        return gradeTable.values.mapNotNullTo(mutableSetOf()) { it[col] }
    }

    fun getDefaultBoulderSystem(): String? {
        if (defaultBoulderSystem == null) loadDefaults()
        return defaultBoulderSystem
    }

    fun getDefaultSportSystem(): String? {
        if (defaultSportSystem == null) loadDefaults()
        return defaultSportSystem
    }

    fun getDefaultTradSystem(): String? {
        if (defaultTradSystem == null) loadDefaults()
        return defaultTradSystem
    }

    fun getSportSystems(): List<GradeSystem> = sportSystems

    // Column of the named system in the grade table; falls back to column 4 when unknown.
    fun indexOfSystem(name: String): Int =
        gradeSystems.indexOfFirst { it.name == name }.takeIf { it > -1 } ?: 4

    fun getTradSystems(): List<GradeSystem> = tradSystems

    /**
     * Expects at least three names, in the order boulder, sport, trad; a shorter list throws on
     * indexing.
     */
    fun loadDefaults() {
        val names = AppDatabase.climbers.getGradingSystems()
        defaultBoulderSystem = names[0]
        defaultSportSystem  = names[1]
        defaultTradSystem   = names[2]
    }

    /**
     * Stored JSON takes precedence over the built-in table. Rows without "points" are skipped, and
     * toInt throws on a non-numeric value. A row's grade order is the order of its remaining
     * entries. When point values repeat, toMap keeps the last row. The discipline lists are
     * filtered from the same gradeSystems by their flags, so one system can appear in several of
     * them.
     */
    fun loadGradeTables() {
        val json = AppDatabase.climbers.getGradeTableJson()

        gradeTable = if (json != null) {
            MapHelpers.parseStringMapList(json).mapNotNull { map ->
                val points = map["points"]?.toInt() ?: return@mapNotNull null
                val grades = map.entries.filter { it.key != "points" }.map { it.value }
                points to grades
            }.toMap()
        } else {
            defaultGradeTable
        }

        gradeSystems   = MapHelpers.parseGradeSystems(AppDatabase.climbers.getGradeSystemsJson())
        boulderSystems = gradeSystems.filter { it.Boulder }
        sportSystems   = gradeSystems.filter { it.Sport }
        tradSystems    = gradeSystems.filter { it.Trad }
    }
}
