/*
 * Stands in for the device's video frames in player/TextureRenderView (a TextureView): under
 * Robolectric a TextureView never gets a frame, so getBitmap() would return null. This shadow
 * gives a plain dark frame of the view's size (the view is measured to the video's ratio), or of
 * the stand-in player's 1280x720 before layout. Test scope only; the app's code is unchanged.
 * Register with @Config(shadows = ShadowTextureRenderView.class).
 */
package stubhost;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowTextureRenderView extends ShadowTextureView {

    @Implementation
    protected Bitmap getBitmap() {
        int width = realView.getWidth() > 0 ? realView.getWidth() : 1280;
        int height = realView.getHeight() > 0 ? realView.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }
}
