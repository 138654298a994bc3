// Stand-in for AppLovin's AppLovinAd, not the SDK.
package com.applovin.sdk;

public interface AppLovinAd {
}
