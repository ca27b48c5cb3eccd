// Stand-in for the React Native host's JS side: a context whose event emitter records each event
// that a native module emits.
package stubs

import android.content.Context
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class HostContext(context: Context) : BridgeReactContext(context) {
    val events = mutableListOf<Pair<String, ReadableMap>>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) {
            events += eventName to data as ReadableMap
        }
    } as T

    override fun hasActiveReactInstance() = true
}
