package com.eldevo.facilities.utils

import okhttp3.RequestBody
import okio.Buffer
import kotlin.random.Random

/**
 * A new request id: a random decimal number that fits in an Int and stays above the ids
 * (1..100000) the app gives to the work orders it creates.
 */
fun getRequestId(): String = Random.nextInt(1_000_000, Int.MAX_VALUE).toString()

/**
 * A new name for an image sent as a multipart part; the JSON of the request refers to the image
 * by this name.
 */
fun getRandomImageName(): String = "IMG_${getRequestId()}"

/**
 * The body of a request as text, e.g. the JSON of a Request.
 */
fun getAPIRequestBody(requestBody: RequestBody?): String {
    val buffer = Buffer()
    requestBody?.writeTo(buffer)
    return buffer.readUtf8()
}
