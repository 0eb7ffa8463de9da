/*
 * Declares the Retrofit endpoints used here. Relative paths resolve against the base URL picked by
 * NetworkModuleContainer, and each JSON endpoint adds type=adSchedule and parses into Api through
 * the registered Gson adapters.
 */
package tv.brid.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

import tv.brid.domain.Api
import tv.brid.network.location.GeoLocation

internal interface Model {

    /**
     * Path values are formatted into the segments: playerId 12, page 1 and item 10 give
     * latest/12/0/1/10/0.json.
     */
    @GET("latest/{playerId}/0/{page}/{item}/0.json?type=adSchedule")
    fun getLatest(
        @Path("playerId") playerId: Int,
        @Path("page") page: Int,
        @Path("item") item: Int
    ): Call<Api>

    /**
     * Page and item are nullable here, but Retrofit rejects a null Path value when the call is
     * built.
     */
    @GET("playlist/{playerId}/{playlistId}/{page}/{item}/0.json?type=adSchedule")
    fun getPlaylistPagination(
        @Path("playerId") playerId: Int,
        @Path("playlistId") playlistId: Int,
        @Path("page") page: Int?,
        @Path("item") item: Int?
    ): Call<Api>

    @GET("video/{playerId}/{videoId}.json?type=adSchedule")
    fun getVideo(
        @Path("playerId") playerId: Int,
        @Path("videoId") videoId: Int
    ): Call<Api>


    @GET("playlist/{playerId}/{playlistId}.json?type=adSchedule")
    fun getPlaylist(
        @Path("playerId") playerId: Int,
        @Path("playlistId") playlistId: Int
    ): Call<Api>

    @GET("channel/{playerId}/{channelId}/{page}/{item}/0.json?type=adSchedule")
    fun getPlaylistByChannel(
        @Path("playerId") playerId: Int,
        @Path("channelId") channelId: Int,
        @Path("page") page: Int,
        @Path("item") item: Int,
    ): Call<Api>

    @GET("tag/{playerId}/{tagType}/{page}/{item}/0.json?type=adSchedule")
    fun getPlaylistByTag(
        @Path("playerId") playerId: Int,
        @Path("tagType") tagType: String,
        @Path("page") page: Int,
        @Path("item") item: Int,
    ): Call<Api>

    @GET("config/{playerId}.json?type=adSchedule")
    fun getPlayer(
        @Path("playerId") playerId: Int,
    ): Call<Api>

    /**
     * The full URL passed in replaces the base URL, so the same Model can reach a different host.
     */
    @GET
    fun getGeoLocation(
        @Url url: String,
    ): Call<GeoLocation>

    /**
     * With Void no body is parsed, so callers only see the status or a failure.
     */
    @GET
    fun ping(@Url url: String): Call<Void>

}
