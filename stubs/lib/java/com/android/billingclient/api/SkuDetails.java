// Stand-in for Play billing 1.x SkuDetails: the stand-in store lists no product, so none is made.
package com.android.billingclient.api;

public class SkuDetails {
}
