// Stand-in for the 9Game/UC game SDK (a sign-in and billing service that cannot be had here).
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT,
    LANDSCAPE
}
