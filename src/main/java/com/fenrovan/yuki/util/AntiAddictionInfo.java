package com.fenrovan.yuki.util;

/**
 * Anti-addiction state of the account; the default SDK has none.
 */
public class AntiAddictionInfo {
}
