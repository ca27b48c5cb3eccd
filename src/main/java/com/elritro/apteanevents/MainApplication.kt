/*
 * Application class that makes Hilt set up its dependency graph for the app.
 */
package com.elritro.apteanevents

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MainApplication : Hilt_MainApplication()
