package tv.brid.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tv.brid.domain.Api

internal class ResponseCallback(private val callback: FetchData,
                                private val type: Int,
                                private val tag: String? = null) : Callback<Api> {
    companion object TypeKinds {
        val TYPE_CHANNEL = 4
        val TYPE_RELATED = 6
        val TYPE_PLAYLIST = 3
        val TYPE_VIDEO = 7
        val TYPE_PLAYERS = 2
        val TYPE_TAG = 5
        val TYPE_LATEST = 1
    }

    /**
     * The type each request tags its callback with.
     */
    object ResponseType {
        fun latest() = TYPE_LATEST
        fun players() = TYPE_PLAYERS
        fun playlist() = TYPE_PLAYLIST
        fun channel() = TYPE_CHANNEL
        fun tag() = TYPE_TAG
        fun related() = TYPE_RELATED
        fun video() = TYPE_VIDEO
    }

    /**
     * A non-successful HTTP response goes to error() with a fixed message, as a failed call does.
     * An error in the body goes to error() with its type or a fixed message. Otherwise the body and
     * tag go to onResult.
     */
    override fun onResponse(call: Call<Api>, response: Response<Api>) {
        if (response.isSuccessful) {
            response.body()?.error?.let {
                callback.error(it.type ?: "Problem in communication")
            } ?: kotlin.run {
                callback.onResult(response.body()!!, tag)
            }
        } else {
            callback.error("Problem in communication")
        }
    }

    override fun onFailure(call: Call<Api>, t: Throwable) {
        callback.error("Problem in communication")
    }
}
