/*
 * Registers one native module with the React Native bridge so JS can request video metadata, and
 * adds no native UI views.
 */
package com.media

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class MediaMetaDataExtractorPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
      return mutableListOf()
    }
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
      val modules: MutableList<NativeModule> =  ArrayList<NativeModule>()
      // The module is bound to this context, and JS reaches it by the name its getName returns.
      modules.add(VideoMetaDataExtractor(reactContext))
      return modules
    }


  }
