package apicompat;

import android.os.Build;
import android.service.quicksettings.Tile;

// Sets the tile's subtitle to the state it shows. Subtitles exist from API 29; older tiles keep none.
public final class TileCompat {
    private TileCompat() {
    }

    public static void applyConnectedAppearance(Tile tile) {
        setSubtitle(tile, "Connected");
    }

    public static void applyKillSwitchAppearance(Tile tile) {
        setSubtitle(tile, "Kill switch active");
    }

    public static void applyDisconnectedAppearance(Tile tile) {
        setSubtitle(tile, "Disconnected");
    }

    private static void setSubtitle(Tile tile, String subtitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.setSubtitle(subtitle);
        }
    }
}
