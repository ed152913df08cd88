package com.elvalia.stickerlibdata.data.remote

import com.google.gson.Gson

import config.ApiConfig

import dg.g_2

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Service locator implementation.
 * This object is exposed to the rest of the application to provide access to the remote service.
 */
object ServiceProvider {

    private val okhttpBuilder = OkHttpClient.Builder()

    const val API_DIRECTORY_COLLECTIONS = "collection/"
    /**
     * Ends with "/", which Retrofit requires for baseUrl, so relative paths are appended after
     * "v2/".
     */
    val API_URL = ApiConfig.BASE_URL + "/stickerkeyboard/v2/"

    /**
     * Retrofit instance used to create the services.
     */
    private val retrofit: Retrofit = with(Retrofit.Builder()) {
        // One client is built when the object is first used and shared by every call made through
        // this Retrofit instance.
        client(okhttpBuilder.build())
        addCallAdapterFactory(g_2())
        addConverterFactory(GsonConverterFactory.create(Gson()))
        baseUrl(API_URL)
        build()
    }

    /**
     * Sticker service.
     */
    val stickerService: StickerService = retrofit.create(StickerService::class.java)
}
