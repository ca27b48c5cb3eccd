/*
 * Gives React Native one Q&A native module and no view managers; each createNativeModules call
 * builds a new module around the context it is given.
 */
package com.elritro.apteanevents

import com.elritro.apteanevents.qna.QnaManagerNativeModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the Q&A module with the React Native host.
 */
class QnaManagerPackage : ReactPackage {
    /**
     * A new module on every call, so two calls give two module instances over the same context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(QnaManagerNativeModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
