/*
 * Stand-in for the bridge's native map, used by the host example and the tests only.
 * On a device, Arguments.createMap() returns a WritableNativeMap, backed by React Native's JNI
 * library, which can't load on this JVM. This Robolectric shadow hands out React Native's own
 * pure-Java map instead. Load it with @Config(shadows = [ShadowArguments::class]).
 */
package com.media

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()
    }
}
