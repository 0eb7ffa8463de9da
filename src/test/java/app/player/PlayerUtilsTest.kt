package app.player

import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import java.security.MessageDigest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import tv.brid.domain.Player
import tv.brid.domain.Video

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class PlayerUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun svgDpAndLocalizedStrings() {
        // xxhdpi is 480 dpi: 24dp is 72px. A skin icon (root tag and contents; the root is closed
        // by loadDrawable) is redrawn in a 24dp box; markup that does not parse gives null.
        assertEquals(72f, PlayerUtils.dpToPx(24f, app))
        val icon = PlayerUtils.loadDrawable("<svg width=\"10\" height=\"10\"><path d=\"M0 0h24v24H0z\"/>", app)
        // The width is 72 px, the 24dp box, not the svg's own 10.
        assertEquals(72, (icon as PictureDrawable).picture.width)
        assertNull(PlayerUtils.loadDrawable("<svg width=\"1\"><path", app))
        // The string named key_language, else network_error_language, else the key itself.
        assertEquals("Share video", PlayerUtils.getErrorMessage(app, "share", "title"))
        assertEquals("video_error", PlayerUtils.getErrorMessage(app, "video_error", "en"))
        PlayerUtils.log(PlayerUtils::class.java, "logging is off", "nothing is written")
    }

    @Test fun adTagMacrosWithSpacesAndAmpersandsStayWhole() {
        // A model name with spaces checks that substituted values are encoded.
        ShadowBuild.setModel("Pixel 8 Pro")
        val url = PlayerUtils.buildAdTagUrl(app, "https://ads.example/vast.xml?t=[video_title]&d=[description]&m=[device_model]&v=[video_id]",
            HashMap(), 0, 640, 360, Video(id = 1, name = "Cats & dogs", description = "A tale"), Player(id = 2), null)
        val uri = Uri.parse(url)
        // Each macro value decodes whole: the & and the spaces do not split the parameters.
        assertEquals(listOf("Cats & dogs", "A tale", "Pixel 8 Pro", "1"), listOf("t", "d", "m", "v").map { uri.getQueryParameter(it) })
    }

    /** RenderScript's blur itself is a no-op under Robolectric; the transformation's own steps run. */
    @Test fun blurKeepsOneCacheKeyAndWorksOnAnArgbCopy() {
        // Two instances must give the same disk cache key, or Glide would cache each blur
        // separately.
        val digests = List(2) { MessageDigest.getInstance("SHA-256").also { d -> BlurTransformation(app).updateDiskCacheKey(d) }.digest() }
        assertArrayEquals(digests[0], digests[1])
        val source = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565)
        val blurred = BlurTransformation(app).transform(BitmapPoolAdapter(), source, 4, 4)
        // The result is a new ARGB_8888 bitmap of the target size, and the RGB_565 source is left
        // as it was.
        assertTrue(blurred !== source && blurred.config == Bitmap.Config.ARGB_8888 && blurred.width == 4)
        assertEquals(Bitmap.Config.RGB_565, source.config)
    }
}
