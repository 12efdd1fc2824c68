// Stand-in for the 9Game/UC game SDK (a sign-in and billing service that cannot be had here).
package cn.gundam.sdk.shell.exception;

/**
 * Thrown when the SDK is called without an activity.
 */
public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }
}
