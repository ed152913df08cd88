// Stand-in (decompiled name n7.a_2) for Firebase Remote Config as AdUtil.applyAdConfig reads it: no fetch, it answers the values it is given, else Firebase's defaults.
package n7

class a_2(private val values: Map<String, Any> = emptyMap()) {
    /** getString */
    fun e(key: String): String = values[key] as? String ?: ""

    /** getLong */
    fun d(key: String): Long = (values[key] as? Number)?.toLong() ?: 0L

    /** getBoolean */
    fun b(key: String): Boolean = values[key] as? Boolean ?: false
}
