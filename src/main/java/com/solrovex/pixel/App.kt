package com.solrovex.pixel

import android.app.Application

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

/**
 * This class is used to initialize [YandexMetrica] as soon as an application starts.
 */
class App : Application() {

    override fun onCreate() {

        // The SDK is activated before auto tracking is enabled. It runs once per process, before
        // any activity starts.
        super.onCreate()
        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000").build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
