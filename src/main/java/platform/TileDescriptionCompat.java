package platform;

import android.service.quicksettings.Tile;

// Sets the state description that accessibility services read for the tile (API 30+).
public final class TileDescriptionCompat {
    private TileDescriptionCompat() {
    }

    public static void applyConnectedDescription(Tile tile) {
        tile.setStateDescription("Connected");
    }

    public static void applyDisconnectedDescription(Tile tile) {
        tile.setStateDescription("Disconnected");
    }
}
