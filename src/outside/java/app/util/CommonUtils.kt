/*
 * Static helpers cover argument checks, polymorphic JSON decoding, depth-limited JSON copies, view
 * tag lookups, feature checks and segment searches, next to a class that serves as a cookie jar
 * and a map factory. The helpers keep no state of their own, but getReleasable stores its result
 * in the view's tags so that later calls find it. In polymorphic decoding, classDiscriminator
 * picks the key, decodePolymorphic reads it and resolves a serializer, and checkPolymorphicKind
 * and throwUnregisteredSubclass report unusable cases. The two JSON depth limiters call each
 * other, one for each container type.
 */
package app.util

import android.view.View
import android.view.ViewGroup

import collection.IntObjectMap

import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.elvalia.selectionlib.utils.Markers
import com.yandex.div.internal.widget.h_2

import contract.Contract

import defaults.DefaultReleasable

import disposal.Disposable
import disposal.DisposableGroup

import features.FeatureRegistry
import features.Features

import java.util.Collections
import java.util.HashSet
import java.util.concurrent.Executor

import jsonsupport.ClassDiscriminator
import jsonsupport.JsonElements
import jsonsupport.JsonFormat
import jsonsupport.JsonInput

import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.m0_2
import kotlinx.coroutines.x0_2
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.internal.c0_2

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

import okio.SegmentedByteString

import org.json.JSONArray
import org.json.JSONObject

import reflection.ClassInfo

import release.Releasable

import resources.ViewIds

/**
 * Stores no cookies and sends none with any request, and each construct call returns a new empty
 * LinkedTreeMap.
 */
class CommonUtils : ObjectConstructor<Any>, CookieJar, Contract {

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return emptyList()
    }

    override fun construct(): Any {
        return LinkedTreeMap<Any, Any>()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
    }

    companion object {

        @JvmStatic
        fun checkArgument(condition: Boolean, message: String?) {
            if (!condition) {
                // A null message is allowed and yields an exception with no detail text.
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkPolymorphicKind(kind: SerialKind) {
            // ENUM, primitive and polymorphic kinds each throw IllegalStateException; any other
            // kind returns with no effect.
            when (kind) {
                is SerialKind.ENUM -> throw IllegalStateException(
                    "Enums cannot be serialized polymorphically with 'type' parameter. You can use 'JsonBuilder.useArrayPolymorphism' instead"
                )

                is PrimitiveKind -> throw IllegalStateException(
                    "Primitives cannot be serialized polymorphically with 'type' parameter. You can use 'JsonBuilder.useArrayPolymorphism' instead"
                )

                is PolymorphicKind -> throw IllegalStateException(
                    "Actual serializer for polymorphic cannot be polymorphic itself"
                )

                else -> return
            }
        }

        @JvmStatic
        fun checkNotNullValue(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun classDiscriminator(descriptor: SerialDescriptor, json: JsonFormat): String {
            // The first ClassDiscriminator annotation on the descriptor wins over the format-wide
            // default.
            for (annotation in descriptor.annotations) {
                if (annotation is ClassDiscriminator) {
                    return annotation.discriminator
                }
            }
            return json.configuration.classDiscriminator
        }

        @JvmStatic
        fun decodePolymorphic(decoder: JsonInput, deserializer: DeserializationStrategy<*>): Any? {
            // Only a b_2 deserializer under a format without array polymorphism takes the
            // discriminator path; every other case falls through to the deserializer's own
            // deserialize.
            if (deserializer is kotlinx.serialization.internal.b_2<*> && !decoder.format().configuration.arrayPolymorphism) {
                val discriminator = classDiscriminator(deserializer.descriptor, decoder.format())
                val element = decoder.readElement()
                val descriptor = deserializer.descriptor
                // The whole element is read first, so a body that is not a JSON object fails
                // before any key is looked up.
                if (element !is JsonObject) {
                    throw com.google.android.play.core.appupdate.d_2.f(
                        -1,
                        "Expected " + JsonObject::class + " as the serialized body of " + descriptor.serialName +
                            ", but had " + element::class
                    )
                }
                val discriminatorElement = element.get(discriminator)
                var type: String? = null
                // A missing discriminator key leaves type null, which is passed on to a(); a key
                // that is present must hold a primitive, whose content becomes the type name.
                if (discriminatorElement != null) {
                    val literalDescriptor = JsonElements.descriptor
                    val primitive = discriminatorElement as? JsonPrimitive
                    if (primitive == null) {
                        JsonElements.unexpectedType("JsonPrimitive", discriminatorElement)
                        throw NullPointerException()
                    }
                    type = primitive.content
                }
                val actual = deserializer.a(decoder, type)
                // When no serializer is found, the error names the type, or says the discriminator
                // was missing when type is null.
                if (actual == null) {
                    val message = "Polymorphic serializer was not found for " +
                        if (type == null) "missing class discriminator ('null')" else "class discriminator '" + type + '\''
                    throw com.google.android.play.core.appupdate.d_2.g(element.toString(), -1, message)
                }
                val format = decoder.format()
                // The chosen serializer decodes from the element already read, through c0_2, which
                // also gets the discriminator key and the chosen descriptor.
                return c0_2(format, element, discriminator, actual.descriptor).y(actual)
            }
            return deserializer.deserialize(decoder)
        }

        // Copies the array; containers below the given depth become "...".
        @JvmStatic
        fun limitArrayDepth(array: JSONArray, depth: Int): JSONArray {
            // Primitives and nulls are copied as they are; only nested containers count against
            // depth. Example: depth 1 on [[[1]]] keeps the second level and replaces the third,
            // giving [["..."]]. A negative depth never reaches 0, so nothing is cut.
            val result = JSONArray()
            for (index in 0 until array.length()) {
                var opt = array.opt(index)
                if (opt is JSONObject) {
                    opt = if (depth != 0) limitObjectDepth(opt, depth - 1) else "..."
                } else if (opt is JSONArray) {
                    opt = if (depth != 0) limitArrayDepth(opt, depth - 1) else "..."
                }
                result.put(opt)
            }
            return result
        }

        // Copies the object; containers below the given depth become "...".
        @JvmStatic
        fun limitObjectDepth(json: JSONObject, depth: Int): JSONObject {
            // Nested values follow the same depth rule as limitArrayDepth, and for mixed nesting
            // the two functions recurse into each other.
            val result = JSONObject()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                var opt = json.opt(key)
                if (opt is JSONObject) {
                    opt = if (depth != 0) limitObjectDepth(opt, depth - 1) else "..."
                } else if (opt is JSONArray) {
                    opt = if (depth != 0) limitArrayDepth(opt, depth - 1) else "..."
                }
                result.put(key, opt)
            }
            return result
        }

        @JvmStatic
        fun dispose(group: DisposableGroup?) {
            // Null and already-disposed groups are skipped, so calling this again after a group is
            // disposed does nothing.
            if (group != null && !group.disposed) {
                group.dispose()
            }
        }

        @JvmStatic
        fun asDispatcher(executor: Executor): x0_2 {
            if (executor is m0_2) {
                val dispatcherExecutor: m0_2 = executor
            }
            return x0_2(executor)
        }

        @JvmStatic
        fun getReleasable(view: View): Releasable {
            // A view that is itself Releasable is returned directly; otherwise one
            // DefaultReleasable is kept in slot 0 of an IntObjectMap stored as the view's
            // div_releasable_list tag.
            if (view is Releasable) {
                return view
            }
            val tagId = ViewIds.div_releasable_list
            val tag = view.getTag(tagId)
            @Suppress("UNCHECKED_CAST")
            var map = if (tag is IntObjectMap<*>) tag as IntObjectMap<Any?> else null
            // A missing tag, or a tag of another type, is replaced by a new map, which later calls
            // on the same view reuse.
            if (map == null) {
                map = IntObjectMap<Any?>()
                view.setTag(tagId, map)
            }
            val value = map.get(0, null)
            var releasable = if (value is Releasable) value else null
            // Created lazily, so later calls return the same instance for this view.
            if (releasable == null) {
                releasable = DefaultReleasable()
                map.put(0, releasable)
            }
            return releasable
        }

        @JvmStatic
        fun segmentOf(value: Any?): Segment<*> {
            // CLOSED is matched by identity; any other value that is not a Segment fails at the
            // cast with ClassCastException.
            if (value === Markers.CLOSED) {
                throw IllegalStateException("Does not contain segment")
            }
            return value as Segment<*>
        }

        @JvmStatic
        fun isClosed(value: Any?): Boolean {
            return value === Markers.CLOSED
        }

        @JvmStatic
        fun getFeature(name: String): Boolean {
            // Reading this field initializes the feature classes.
            val entry = Features.ENTRY
            // Several features may share a public name; an unmatched name throws, and otherwise
            // any supported match makes the result true.
            val features = Collections.unmodifiableSet(FeatureRegistry.ALL)
            val matching = HashSet<features.ConditionalFeature>()
            for (feature in features) {
                if (feature.publicName() == name) {
                    matching.add(feature)
                }
            }
            if (matching.isEmpty()) {
                throw RuntimeException("Unknown feature $name")
            }
            for (feature in matching) {
                if (feature.isSupported()) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isLocked(view: View): Boolean {
            // Walks up through h_2 ancestors until one reports f() true; the first parent that is
            // not an h_2, or not a ViewGroup, ends the walk with false.
            if (view !is h_2) {
                return false
            }
            if (view.f()) {
                return true
            }
            val viewParent = view.parent
            return (if (viewParent is ViewGroup) viewParent else null)?.let { isLocked(it) }
                ?: false
        }

        @JvmStatic
        fun <T> arrayIterator(array: Array<T>): kotlin.jvm.internal.a_2<T> {
            return kotlin.jvm.internal.a_2(array)
        }

        @JvmStatic
        fun attach(group: DisposableGroup, disposable: Disposable?) {
            // Passes the disposable, which may be null, straight to the group.
            group.add(disposable)
        }

        // Index of the segment that holds byte i.
        @JvmStatic
        fun binarySearchSegment(segmentedByteString: SegmentedByteString, i: Int): Int {
            // The directory holds each segment's cumulative end offset, so byte i lies in the
            // first segment whose end is at least i + 1. Example: segment sizes 3 and 4 give
            // directory [3, 7]; i = 2 finds 3 at index 0, while i = 3 searches for 4, ends with
            // low 1 and index -2, and inv turns that into 1.
            val target = i + 1
            val length = segmentedByteString.segments.size
            val directory = segmentedByteString.directory
            var high = length - 1
            var low = 0
            while (true) {
                val index: Int
                if (low <= high) {
                    index = (low + high) ushr 1
                    val value = directory[index]
                    if (value < target) {
                        low = index + 1
                        continue
                    }
                    if (value > target) {
                        high = index - 1
                        continue
                    }
                } else {
                    // A miss stores the insertion point as -low - 1; inv recovers low, the first
                    // segment whose end is past the target.
                    index = -low - 1
                }
                return if (index < 0) index.inv() else index
            }
        }

        @JvmStatic
        fun throwUnregisteredSubclass(className: String?, baseClass: ClassInfo) {
            // Always throws; a null class name means the discriminator was missing, and otherwise
            // the message tells how to register the named class.
            val sb = StringBuilder("in the scope of '")
            sb.append(baseClass.simpleName())
            sb.append('\'')
            throw SerializationException(if (className == null) "Class discriminator was missing and no default polymorphic serializers were registered " + sb.toString() else "Class '" + className + "' is not registered for polymorphic serialization " + sb.toString() + ".\nTo be registered automatically, class '" + className + "' has to be '@Serializable', and the base class '" + baseClass.simpleName() + "' has to be sealed and '@Serializable'.\nAlternatively, register the serializer for '" + className + "' explicitly in a corresponding SerializersModule.")
        }
    }
}
