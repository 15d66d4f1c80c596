package android.app.wallpaper;

/**
 * For the host only, never in the app: Robolectric 4.18.1's wallpaper shadow names this class,
 * which android-all 15 lacks, so every WallpaperManager call would fail without it.
 */
public final class WallpaperDescription {
}
