package com.google.android.material.internal

import android.view.ViewGroup

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

// Holds either a view group's overlay or the map backing a JSON object.
class v_2 {
    val a: Any

    constructor(group: ViewGroup) {
        a = group.overlay
    }

    constructor() {
        // LinkedHashMap keeps insertion order, so the JsonObject lists keys in the order they were
        // added.
        a = LinkedHashMap<String, JsonElement>()
    }

    @Suppress("UNCHECKED_CAST")
    fun a(): JsonObject = JsonObject(a as Map<String, JsonElement>)

    /**
     * A repeated key replaces its entry, and the previous element or null is returned.
     */
    @Suppress("UNCHECKED_CAST")
    fun b(key: String, element: JsonElement): JsonElement? =
        (a as MutableMap<String, JsonElement>).put(key, element)
}
