// Stand-in back end: video and media. Video token and progress, and files made in code: PNG images,
// a WAV tone, a tiny HLS playlist (silent AAC), HTML pages, downloads and uploaded files; the media card.
// Media needs no token (Glide and ExoPlayer send none); audio, pages and files record the user of a
// token sent along.
package stubs.server

import com.beust.klaxon.JsonObject
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

fun Router.mediaRoutes() {
    state.definitions.add(parseJson(mediaDefinition.replace("BASE_URL", state.baseUrl)) as JsonObject)

    get("video/token") { c -> c.reply(obj("token" to state.randomString(16).also { state.videoTokens.add(it) })) }
    // The app's call form is not known (GET or POST); both are taken.
    any("video/progress/{videoId}/{seconds}") { c ->
        state.videoProgress[c.param("videoId")] = c.long("seconds")
        c.ok()
    }

    get("media/images/{name}", auth = false) { c ->
        state.slowImages[c.param("name")]?.await(20, java.util.concurrent.TimeUnit.SECONDS)
        c.send(200, "image/png", png(c.param("name"), c.query))
    }
    get("applications/**", auth = false) { c -> c.send(200, "image/png", png(c.param("rest"), c.query)) }
    get("app/files/**", auth = false) { c -> c.send(200, "image/png", png(c.param("rest"), c.query)) }
    // Image proxy: burl is the Base64 of the original URL; the stand-in draws a picture for it.
    get("remoteweb/img", auth = false) { c -> c.send(200, "image/png", png(c.query["burl"] ?: "proxy", c.query)) }

    get("media/uploads/{name}", auth = false) { c ->
        val upload = state.uploads[c.param("name")]
        if (upload == null) c.error(404, "No upload ${c.param("name")}") else c.send(200, upload.contentType, upload.data)
    }

    get("media/audio/{name}", auth = false) { c ->
        c.user = optionalUser(c)
        c.send(200, "audio/wav", wav())
    }

    get("media/video/{name}", auth = false) { c ->
        when {
            c.param("name").endsWith(".m3u8") -> c.text(
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n" +
                    "#EXTINF:2.0,\nsegment0.aac\n#EXT-X-ENDLIST\n", 200, "application/vnd.apple.mpegurl"
            )
            c.param("name").endsWith(".aac") -> c.send(200, "audio/aac", silentAac(86))
            else -> c.error(404, "No video ${c.param("name")}")
        }
    }

    get("media/pages/{name}", auth = false) { c ->
        c.user = optionalUser(c)
        val page = pages(state.baseUrl)[c.param("name")]
        if (page == null) c.error(404, "No page ${c.param("name")}") else c.html(page)
    }

    get("media/files/{name}", auth = false) { c ->
        c.user = optionalUser(c)
        val name = c.param("name")
        when (name) {
            "handbook.txt" -> c.send(
                200, "text/plain; charset=utf-8",
                "Staff handbook\n\n1. Be kind.\n2. Ask when in doubt.\n".toByteArray(),
                mapOf("Content-Disposition" to "attachment; filename=\"handbook.txt\"")
            )
            "team-photo.png" -> c.send(200, "image/png", png(name), mapOf("Content-Disposition" to "attachment; filename=\"team-photo.png\""))
            else -> c.error(404, "No file $name")
        }
    }
}

private val issuedVideoTokens = java.util.WeakHashMap<State, MutableList<String>>()

private val slowImageLatches = java.util.WeakHashMap<State, MutableMap<String, java.util.concurrent.CountDownLatch>>()

/** Images whose responses wait until the test counts their latch down (a slow network). */
val State.slowImages: MutableMap<String, java.util.concurrent.CountDownLatch>
    get() = synchronized(slowImageLatches) { slowImageLatches.getOrPut(this) { java.util.concurrent.ConcurrentHashMap() } }

/** The video tokens this server issued, oldest first. */
val State.videoTokens: MutableList<String> get() = synchronized(issuedVideoTokens) { issuedVideoTokens.getOrPut(this) { mutableListOf() } }

/** The media card's definition (`demo.media`): audio, video, image, carousel, links and web controls. */
val mediaDefinition = """{"Id": "demo.media", "Name": "Media", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "CardType": 1, "IsDismissable": true, "IsOfflineModeSupported": false,
 "CardHeader": {"CardTypeLabel": {"Text": "Media"}, "CardActionLabel": {"Text": "Open"}},
 "InitialScreen": "SummaryScreen",
 "ViewModels": [{"Name": "MediaVM", "DataFields": [
    {"Name": "audioUrl", "IsList": false, "Type": "String"},
    {"Name": "videoUrl", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "SummaryScreen", "ViewModelName": "MediaVM", "Content": {"Top": [
    {"Type": "CardTitle", "Id": "title"},
    {"Type": "Audio", "Id": "audio", "Url": "{audioUrl}"},
    {"Type": "Video", "Id": "video", "Url": "{videoUrl}", "ThumbnailUrl": "BASE_URL/media/images/intro.png", "VideoId": "intro"},
    {"Type": "Image", "Id": "image", "ImageType": 0, "Url": "BASE_URL/media/images/team.png", "IsProxied": false, "IsTappable": "true"},
    {"Type": "Link", "Id": "page", "Text": "Open the welcome page", "Url": "BASE_URL/media/pages/welcome.html", "IsProxied": false},
    {"Type": "Link", "Id": "outside", "Text": "Open the public site", "Url": "https://www.example.org/", "IsProxied": false}]}},
  {"Name": "DetailScreen", "ViewModelName": "MediaVM", "AppHeader": {"Title": "Media"}, "Content": {"Top": [
    {"Type": "Carousel", "Id": "carousel", "AspectRatio": 1.5,
     "Frames": "[{\"FrameType\": 0, \"Url\": \"BASE_URL/media/images/slide-1.png\", \"Caption\": \"The new office\"}]"},
    {"Type": "Web", "Id": "web", "Url": "BASE_URL/media/pages/welcome.html", "Height": 3, "IsFullScreen": false},
    {"Type": "Web", "Id": "fullweb", "Url": "BASE_URL/media/pages/plain.html", "Height": 0, "IsFullScreen": true}]}}]}"""

/** Adds a media card (on top of the hub) from [actor], playing [audioUrl] and [videoUrl]. */
fun State.addMediaCard(actor: User, audioUrl: String = "$baseUrl/media/audio/welcome.wav", videoUrl: String = "$baseUrl/media/video/intro.m3u8") =
    addCard("demo.media", "Media of the week", actor, obj("audioUrl" to audioUrl, "videoUrl" to videoUrl))

private fun pages(base: String) = mapOf(
    "welcome.html" to """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Welcome</title></head>
<body><h1>Welcome</h1><p>This page comes from the stand-in server.</p>
<ul><li><a href="$base/card/101">The welcome card</a></li>
<li><a href="$base/media/files/handbook.txt">Download the handbook</a></li>
<li><a href="$base/media/files/team-photo.png">Download the team photo</a></li>
<li><a href="https://www.example.org/">The public site</a></li>
<li><a href="$base/media/pages/plain.html">A page without a title</a></li></ul>
<img src="$base/media/images/welcome.png" alt="Welcome"></body></html>""",
    "plain.html" to """<!DOCTYPE html>
<html><head><meta charset="utf-8"></head><body><p>A page without a title.</p></body></html>""",
    "connect-device.html" to """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Connect a device</title></head>
<body><h1>Connect a device</h1><p>No devices can be connected to the stand-in.</p>
<button onclick="window.external.notify('done')">Done</button>
<a href="tracker://LearningCompleteDone">Finish</a></body></html>"""
)

/** A PNG for a name: a colour from the name, a light disc, size from ?w=&h= (banners are wide). */
fun png(name: String, query: Map<String, String> = emptyMap()): ByteArray {
    val wide = "banner" in name || "featured" in name
    val w = query["w"]?.toIntOrNull()?.coerceIn(1, 2000) ?: if (wide) 320 else 96
    val h = query["h"]?.toIntOrNull()?.coerceIn(1, 2000) ?: if (wide) 120 else 96
    val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g.color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.55f, 0.8f)
    g.fillRect(0, 0, w, h)
    g.color = Color(255, 255, 255, 170)
    val d = minOf(w, h) / 2
    g.fillOval((w - d) / 2, (h - d) / 2, d, d)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** Thirty seconds of a 440 Hz tone: 8 kHz, mono, 16-bit PCM. */
fun wav(): ByteArray {
    val rate = 8000
    val samples = rate * 30
    val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
    buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
    buffer.put("data".toByteArray()).putInt(samples * 2)
    for (i in 0 until samples) buffer.putShort((sin(2 * PI * 440 * i / rate) * 8000).toInt().toShort())
    return buffer.array()
}

/** ADTS frames of silent stereo AAC-LC at 44.1 kHz (1024 samples each), for the HLS segment. */
fun silentAac(frames: Int): ByteArray {
    val payload = byteArrayOf(0x21, 0x00, 0x49, 0x90.toByte(), 0x02, 0x19, 0x00, 0x23, 0x80.toByte())
    val length = 7 + payload.size
    val header = byteArrayOf(
        0xFF.toByte(), 0xF1.toByte(), 0x50, (0x80 or (length shr 11)).toByte(),
        ((length shr 3) and 0xFF).toByte(), (((length and 7) shl 5) or 0x1F).toByte(), 0xFC.toByte()
    )
    val out = ByteArrayOutputStream()
    repeat(frames) { out.write(header); out.write(payload) }
    return out.toByteArray()
}
