/*
 * Stand-in for the ad SDK's dislike info (com.bytedance.sdk.openadsdk): the words a user may give
 * for closing an ad.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
    List<FilterWord> getFilterWords();
}
