/*
 * Supplies a Retrofit Model; the statsHost argument selects which host it targets.
 */
package tv.brid.network

internal interface ModelProvider {
    fun getModel(statsHost: Int?): Model
}
