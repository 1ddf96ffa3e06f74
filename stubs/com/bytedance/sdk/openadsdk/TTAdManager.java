/*
 * Stand-in for the ad SDK's ad manager (com.bytedance.sdk.openadsdk). It loads no ads.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdManager {
}
