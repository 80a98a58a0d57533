package android.app.wallpaper;

/**
 * Host piece: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method
 * signature, so WallpaperManager can't load on SDK 35 without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
