// Stand-in for the 9Game/UC game SDK (a sign-in and billing service that cannot be had here).
package cn.gundam.sdk.shell.even;

/**
 * Receives SDK events through its methods annotated with {@link Subscribe}.
 */
public abstract class SDKEventReceiver {
}
