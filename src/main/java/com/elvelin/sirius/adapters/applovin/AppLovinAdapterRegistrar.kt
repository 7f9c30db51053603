/*
 * Registers the AppLovin adapter module and an adapter built from the shared ad SDK into the app
 * services registry, adding the module first and then the adapter.
 */
package com.elvelin.sirius.adapters.applovin

import androidx.annotation.Keep
import unnamed.AppLovinAdapter
import unnamed.AppLovinAdapterModule
import unnamed.AppRegistrar
import unnamed.AppServices

/**
 * AppLovin MAX Network Adapter.
 */
@Keep
class AppLovinAdapterRegistrar : AppRegistrar {
    override fun register(appServices: AppServices) {
        val adSdk = appServices.servicesHolder.adSdk

        val registry = appServices.registry
        registry.add(AppLovinAdapterModule())
        registry.add(AppLovinAdapter(adSdk))
    }
}
