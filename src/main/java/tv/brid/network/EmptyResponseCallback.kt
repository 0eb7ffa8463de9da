/*
 * Callback for calls with no body that ignores both the response and any failure, so nothing
 * reaches the caller.
 */
package tv.brid.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class EmptyResponseCallback : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        // The outcome is not used
        response.isSuccessful
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {}
}
