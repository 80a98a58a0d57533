/*
 * A Robolectric shadow for GifInfoHandle: the empty static initialiser replaces the class's own
 * static setup, and every constructor throws a GifIOException with the not-a-GIF error code. So
 * any attempt to open a GIF, from an asset, a stream or a file descriptor, fails the same way, and
 * callers take their not-a-GIF path.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Host piece: stands in for the device's native GIF decoder, which has no build for the JVM.
 * Every source reads as no GIF, so GifImageView shows it as a plain ImageView does.
 */
@Implements(value = GifInfoHandle.class, isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws GifIOException {
        throw GifIOException.fromCode(GifError.NOT_GIF_FILE.errorCode);
    }

    @Implementation
    protected void __constructor__(InputStream stream) throws GifIOException {
        throw GifIOException.fromCode(GifError.NOT_GIF_FILE.errorCode);
    }

    @Implementation
    protected void __constructor__(FileDescriptor fd) throws GifIOException {
        throw GifIOException.fromCode(GifError.NOT_GIF_FILE.errorCode);
    }
}
