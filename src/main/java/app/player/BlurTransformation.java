/*
 * Adds a blur step to the image loader. Each transform call copies the incoming bitmap and runs
 * the platform blur intrinsic over the copy. It does this through one RenderScript context that
 * the instance keeps, then returns the blurred copy.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs an image as a transformation for the image loader's pipeline; its cache key comes from
 * updateDiskCacheKey().
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Created once in the constructor and reused by every transform call; each call builds and
     * destroys its own allocations and script around it.
     */
    private RenderScript renderScript;

    public BlurTransformation(Context context) {
        super();
        renderScript = RenderScript.create(context);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every instance feeds the same fixed bytes into the key, so cached results from any
        // instance are treated as interchangeable.
        messageDigest.update("blur transformation".getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Works on a mutable ARGB_8888 copy, matching the four-byte U8_4 element used below; pool,
        // outWidth and outHeight are not consulted, so the result keeps the source's size.
        Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        Allocation input = Allocation.createFromBitmap(
                renderScript,
                blurredBitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        // 25 is the largest radius the blur intrinsic accepts.
        script.setRadius(25f);
        script.forEach(output);
        // Writes the blurred pixels back over the copy, which is what gets returned; the source
        // bitmap is left as it was.
        output.copyTo(blurredBitmap);
        // Releases this call's native allocations and script, while the RenderScript context stays
        // for later calls.
        input.destroy();
        output.destroy();
        script.destroy();

        return blurredBitmap;
    }
}
