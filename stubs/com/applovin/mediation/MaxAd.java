// Stand-in for the AppLovin ad SDK, which is not served: a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
}
