/*
 * Reads images through the content resolver, rescales them into a per-pack folder under filesDir,
 * and checks a StickerPack against fixed limits. saveStickerImage and saveTrayImage decode a Uri
 * to a Bitmap, scale it with BitmapScaler and write a file named by timestamp under
 * filesDir/identifier; they return null when the stream or the decode gives nothing. validatePack
 * runs its checks in a fixed order and throws IllegalStateException at the first failure, so each
 * call reports only one problem. It loads the tray and each sticker with readUriBytes and checks
 * link fields with isValidWebUrl and hostMatches, whose malformed-URL errors also come out as
 * IllegalStateException.
 */
package app.ui2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import android.webkit.URLUtil

import app.imaging.BitmapScaler
import com.facebook.animated.webp.WebPImage
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * Parses path as a Uri and copies the whole stream into memory in 16384-byte chunks, and use
 * closes both streams. If the resolver returns a null stream, the !! throws NullPointerException
 * rather than IOException, so validatePack's IOException handlers do not catch it.
 */
@Throws(IOException::class)
fun Context.readUriBytes(path: String): ByteArray {
    val uri = Uri.parse(path)
    return contentResolver.openInputStream(uri)!!.use{ stream ->
        ByteArrayOutputStream().use { buffer ->
            val data = ByteArray(16384)
            var nRead: Int
            // read returns -1 at end of stream, and any other result is the count it just filled,
            // so only the first nRead bytes of data are written; a 20000-byte file goes out as
            // 16384 bytes, then 3616.
            while (stream.read(data, 0, data.size).also { nRead = it } != -1) {
                buffer.write(data, 0, nRead)
            }
            buffer.toByteArray()
        }

    }
}

/**
 * @param url the url to check
 * @param urlIdentifier the expected host
 * @return if that host matches the expected one
 */
@Throws(IllegalStateException::class)
fun hostMatches(url: String, urlIdentifier: String): Boolean {
    try {
        return urlIdentifier == URL(url).host
    } catch (e: MalformedURLException) {
        throw IllegalStateException("url: $url is malformed")
    }
}

/**
 * @param url the url to check
 * @return if there is a valid scheme, https or http
 */
@Throws(IllegalStateException::class)
fun isValidWebUrl(url: String): Boolean {
    try {
        // Only the parse matters here: a MalformedURLException, for example from a missing scheme,
        // becomes IllegalStateException, so a malformed URL throws instead of returning false.
        URL(url)
    } catch (e: MalformedURLException) {
        throw IllegalStateException("url: $url is malformed", e)
    }
    // The scheme test decides the result: only http or https pass, so a well-formed ftp URL
    // returns false.
    return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)
}


fun Context.saveStickerImage(
    stickerPackId: String,
    image: Uri
): File? {
    // A null stream and a null bitmap from decodeStream both skip the let block and reach return
    // null.
    contentResolver.openInputStream(
        image
    )?.use { BitmapFactory.decodeStream(it) }?.let { bitmap ->
        val packDir = File(
            filesDir,
            stickerPackId
        )

        // The name is the current millisecond, so names stay unique only while saves for one pack
        // fall in different milliseconds.
        val file = File(
            packDir,
            "${System.currentTimeMillis()}.webp"
        )

        // The image is scaled to 512x512, the size validatePack requires of every sticker, then
        // written as WebP with a byte cap of 800 * 1024 = 819200, the same limit validatePack
        // checks.
        BitmapScaler
            .scale(
                bitmap,
                512,
                512
            )
            .compressToWebp(
                file,
                800 * 1024.toLong()
            )

        return file
    }

    return null
}

/**
 * Same flow as saveStickerImage but at tray size 256x256, written as a PNG (the tray type the
 * provider reports); 256x256 ARGB stays under validatePack's 400 * 1024 = 409600 bytes.
 */
fun StickerPackDetailActivity.saveTrayImage(
    stickerPack: StickerPack,
    image: Uri
): File? {
    contentResolver.openInputStream(
        image
    )?.use { BitmapFactory.decodeStream(it) }?.let { bitmap ->
        val packDir = File(
            filesDir,
            stickerPack.identifier
        )

        val file = File(
            packDir,
            "${System.currentTimeMillis()}.png"
        )

        BitmapScaler
            .scale(
                bitmap,
                256,
                256
            )
            .let { scaled ->
                packDir.mkdirs()
                // The directory is created first because opening the output stream fails if
                // packDir is missing; PNG is lossless, so the quality value of 100 has no effect.
                file.outputStream().use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }

        return file
    }

    return null
}

/**
 * trayImageFilePath and iconPath must return paths the content resolver can open, because both are
 * read through readUriBytes.
 */
@Throws(IllegalStateException::class)
fun Context.validatePack(
    stickerPack: StickerPack
) {
    //identifier check
    if (TextUtils.isEmpty(stickerPack.identifier)) {
        throw IllegalStateException(
            getString(R.string.sticker_validation_identifier_is_empty)
        )
    }
    // The limit is inclusive: 128 characters pass and 129 throw.
    if (stickerPack.identifier.length
        > 128
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_identifier_max_char,
                128
            )
        )
    }
    // matches needs the whole identifier to fit the class, so a single character outside it, such
    // as a slash, fails the check.
    if (!stickerPack.identifier.matches(Regex("[\\w-.,'\\s]+"))) {
        throw IllegalStateException(
            stickerPack.identifier +
                    " contains invalid characters, allowed characters are a to z, A to Z, _ , ' " +
                    "- . and space character"
        )
    }

    // The class allows periods, so this separate test rejects two in a row: a..b throws while a.b
    // passes.
    if (stickerPack.identifier.contains("..")) {
        throw IllegalStateException(
            stickerPack.identifier +
                    " cannot contain .."
        )
    }

    //publisher check
    if (TextUtils.isEmpty(stickerPack.publisher)) {
        throw IllegalStateException(
            getString(R.string.sticker_validation_publisher_is_empty)
        )
    }
    // The !! is safe to reach here because TextUtils.isEmpty already treated null as empty and
    // threw.
    if (stickerPack.publisher!!.length >
        128
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_publisher_max_char,
                128
            )
        )
    }

    //name check
    if (TextUtils.isEmpty(stickerPack.name)) {
        throw IllegalStateException(
            getString(R.string.sticker_validation_name_is_empty)
        )
    }
    if (stickerPack.name!!.length > 128) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_name_max_char,
                128
            )
        )
    }

    //tray check
    if (TextUtils.isEmpty(stickerPack.trayImageFile)) {
        throw IllegalStateException(
            getString(R.string.sticker_validation_tray_is_empty)
        )
    }

    //android link checks
    if (!TextUtils.isEmpty("https://play.google.com/store/apps/details?id=com.example.stickermaker")
        && !isValidWebUrl("https://play.google.com/store/apps/details?id=com.example.stickermaker")
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_android_store_link,
                "https://play.google.com/store/apps/details?id=com.example.stickermaker"
            )
        )
    }
    if (!TextUtils.isEmpty("https://play.google.com/store/apps/details?id=com.example.stickermaker")
        && !hostMatches(
            "https://play.google.com/store/apps/details?id=com.example.stickermaker",
            "play.google.com"
        )
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_android_store_link_missing_play_store_domain,
                "play.google.com"
            )
        )
    }

    //ios link checks
    if (!TextUtils.isEmpty("")
        && !isValidWebUrl("")
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_ios_store_link,
                ""
            )
        )
    }
    if (!TextUtils.isEmpty("")
        && !hostMatches(
            "",
            "itunes.apple.com"
        )
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_android_store_link_missing_ios_store_domain,
                "itunes.apple.com"
            )
        )
    }

    //agreement check
    if (!TextUtils.isEmpty(stickerPack.licenseAgreementWebsite)
        && !isValidWebUrl(stickerPack.licenseAgreementWebsite!!)
    ) {
        // Website fields are optional: a blank value passes, and a non-blank one must be an http
        // or https URL. A malformed value throws from isValidWebUrl with that function's message,
        // not this one.
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_licence_agreement_not_valid,
                stickerPack.licenseAgreementWebsite
            )
        )
    }

    //privacy
    if (!TextUtils.isEmpty(stickerPack.privacyPolicyWebsite)
        && !isValidWebUrl(stickerPack.privacyPolicyWebsite!!)
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_privacy_policy_not_valid,
                stickerPack.privacyPolicyWebsite
            )
        )
    }

    //web site
    if (!TextUtils.isEmpty(stickerPack.publisherWebsite)
        && !isValidWebUrl(stickerPack.publisherWebsite!!)
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_publisher_website_not_valid,
                stickerPack.publisherWebsite
            )
        )
    }

    //email
    if (!TextUtils.isEmpty(stickerPack.publisherEmail)
        && !Patterns.EMAIL_ADDRESS.matcher(stickerPack.publisherEmail!!).matches()
    ) {
        // Patterns.EMAIL_ADDRESS must match the whole value, not just a part of it.
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_publisher_email_not_valid,
                stickerPack.publisherEmail
            )
        )
    }

    //tray icon
    try {
        val byteArray = readUriBytes(stickerPack.trayImageFilePath(this))

        // 409600 = 400 * 1024 bytes, and this size check runs before any decoding.
        if (byteArray.size
            > 409600L
        ) {
            throw IllegalStateException(
                getString(
                    R.string.sticker_validation_tray_icon_size_large,
                    50
                )
            )
        }

        // decodeByteArray returns null for data it cannot decode, and the height read below would
        // then throw NullPointerException, which this catch does not handle.
        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

        // Each side must lie in 24..512 inclusive, so a 256x256 tray from saveTrayImage passes
        // both checks.
        if (bitmap.height > 512 ||
            bitmap.height < 24
        ) {
            throw IllegalStateException(
                getString(
                    R.string.sticker_validation_tray_icon_width_message,
                    24,
                    512,
                    bitmap.height
                )
            )
        }
        if (bitmap.width > 512
            || bitmap.width < 24
        ) {
            throw IllegalStateException(
                getString(
                    R.string.sticker_validation_tray_icon_height_message,
                    24,
                    512,
                    bitmap.width
                )
            )
        }

    } catch (e: IOException) {
        // The IllegalStateExceptions thrown above are not IOExceptions, so they pass through
        // without being wrapped.
        throw IllegalStateException("Cannot open tray image, " + stickerPack.trayImageFile, e)
    }
    //sticker count
    val stickers = stickerPack.stickers
    // The pack must hold 1 to 30 stickers inclusive, so an empty list throws here.
    if (stickers.size < 1
        || stickers.size > 30
    ) {
        throw IllegalStateException(
            getString(
                R.string.sticker_validation_sticker_count,
                1,
                30,
                stickers.size
            )
        )
    }

    //check each sticker
    for (sticker in stickers) {
        if (TextUtils.isEmpty(sticker.imageFileName)) {
            throw IllegalStateException("no file path for sticker")
        }
        try {

            val byteArray = readUriBytes(
                sticker.iconPath(this))

            // 819200 = 800 * 1024 bytes, the same cap saveStickerImage passes to compressToWebp.
            if (byteArray.size > 819200L) {
                throw IllegalStateException("Sticker should be less than 100KB")
            }

            try {
                // An IllegalArgumentException from parsing is wrapped in IllegalStateException.
                // The dimension and frame checks already throw IllegalStateException, so they pass
                // through this catch untouched.
                val webpImage = WebPImage.createFromByteArray(byteArray, null)

                if (webpImage.height !=
                    512
                ) {
                    throw IllegalStateException("sticker height should be 512")
                }
                if (webpImage.width !=
                    512
                ) {
                    throw IllegalStateException("sticker width should be 512")
                }
                // A single frame counts as a static image; any higher frame count throws.
                if (webpImage.frameCount > 1) {
                    throw IllegalStateException(
                        "sticker should be a static image, no animated sticker support at the " +
                                "moment"
                    )
                }
            } catch (e: IllegalArgumentException) {
                throw IllegalStateException("Error parsing webp image", e)
            }

        } catch (e: IOException) {
            throw IllegalStateException("cannot open sticker file", e)
        }
    }
}
