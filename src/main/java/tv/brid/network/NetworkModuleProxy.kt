/*
 * Forwards getModel to a NetworkModuleContainer it owns, so callers depend only on ModelProvider.
 */
package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class NetworkModuleProxy : ModelProvider {
    private val networkModuleContainer = NetworkModuleContainer()
    override fun getModel(statsHost: Int?): Model {
        return networkModuleContainer.getModel(statsHost)
    }
}
