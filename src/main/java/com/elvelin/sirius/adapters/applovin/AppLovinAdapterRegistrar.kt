package com.elvelin.sirius.adapters.applovin

import androidx.annotation.Keep
import unnamed.AppLovinAdapter
import unnamed.AppLovinAdapterModule
import unnamed.AppRegistrar
import unnamed.AppServices
import unnamed.AppServicesHolder

/**
 * AppLovin MAX Network Adapter.
 */
@Keep
class AppLovinAdapterRegistrar : AppRegistrar {
    override fun register(appServices: AppServices) {
        // The cast throws if servicesHolder is not an AppServicesHolder, because the adapter needs
        // its adSdk.
        val holder = appServices.servicesHolder as AppServicesHolder
        val adSdk = holder.adSdk

        val registry = appServices.registry
        registry.add(AppLovinAdapterModule())
        registry.add(AppLovinAdapter(adSdk))
    }
}
