package online.lanvavex.app

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

/*
 * The OkHttp 4 extension forms the backend client is written in, over OkHttp 3's factories.
 */

fun String.toRequestBody(contentType: MediaType?): RequestBody = RequestBody.create(contentType, this)

fun String.toMediaTypeOrNull(): MediaType? = MediaType.parse(this)

fun File.asRequestBody(contentType: MediaType?): RequestBody = RequestBody.create(contentType, this)
