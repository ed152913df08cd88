// Stand-in (n7.a_2) for Firebase Remote Config as AdUtil.applyAdConfig reads it: no fetch, it answers Firebase's defaults.
package n7

class a_2 {
    /** getString */
    fun e(key: String): String = ""

    /** getLong */
    fun d(key: String): Long = 0L

    /** getBoolean */
    fun b(key: String): Boolean = false
}
