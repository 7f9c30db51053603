package unnamed

import com.elvelin.mediation.config.adunit.AdUnitConfig

/** An ad unit of the config in force. */
class AdUnit(@Volatile var config: AdUnitConfig)
