/*
 * A request that builds its Model from moduleContainer and starts in call().
 */
package tv.brid.network

internal interface NetworkRequest {
    var moduleContainer: NetworkModuleContainer
    fun call()

}
