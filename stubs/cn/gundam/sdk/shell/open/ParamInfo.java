// Stand-in for the 9Game/UC game SDK (a sign-in and billing service that cannot be had here).
package cn.gundam.sdk.shell.open;

/**
 * The game's parameters for SDK init.
 */
public class ParamInfo {
    private int gameId;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
