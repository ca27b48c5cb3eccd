// Stand-in for React Native's native maps and arrays, whose JNI code can't load on the JVM:
// Robolectric shadows (listed in robolectric.properties) that keep the contents in Java collections.
package stubs

import com.facebook.react.bridge.ReactBridge
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableNativeArray
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

private fun typeOf(value: Any?) = when (value) {
    null -> ReadableType.Null
    is Boolean -> ReadableType.Boolean
    is Number -> ReadableType.Number
    is String -> ReadableType.String
    is ReadableMap -> ReadableType.Map
    else -> ReadableType.Array
}

@Implements(ReactBridge::class)
class ShadowReactBridge {
    companion object {
        /**
         * Does nothing, unlike React Native, where staticInit loads the bridge's native libraries
         * before native maps and arrays can be made.
         */
        @JvmStatic @Implementation fun staticInit() {}
    }
}

@Implements(ReadableNativeMap::class)
open class ShadowReadableNativeMap {
    val map = LinkedHashMap<String, Any?>()

    @Implementation fun importKeys() = map.keys.toTypedArray()
    @Implementation fun importValues() = map.values.toTypedArray()
    @Implementation fun importTypes() = map.values.map(::typeOf).toTypedArray<Any>()
}

// React Native's maps hold every number as a double
@Implements(WritableNativeMap::class)
class ShadowWritableNativeMap : ShadowReadableNativeMap() {
    @Implementation fun putBoolean(key: String, value: Boolean) { map[key] = value }
    @Implementation fun putDouble(key: String, value: Double) { map[key] = value }
    @Implementation fun putInt(key: String, value: Int) { map[key] = value.toDouble() }
    @Implementation fun putString(key: String, value: String?) { map[key] = value }
    @Implementation fun putNativeMap(key: String, value: ReadableNativeMap?) { map[key] = value }
}

@Implements(ReadableNativeArray::class)
open class ShadowReadableNativeArray {
    val list = ArrayList<Any?>()

    @Implementation fun importArray() = list.toTypedArray()
    @Implementation fun importTypeArray() = list.map(::typeOf).toTypedArray<Any>()
}

@Implements(WritableNativeArray::class)
class ShadowWritableNativeArray : ShadowReadableNativeArray() {
    @Implementation fun pushNativeMap(value: ReadableNativeMap?) { list += value }
}
