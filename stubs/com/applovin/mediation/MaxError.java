// Stand-in for the AppLovin ad SDK, which is not served: why a load or display failed.
package com.applovin.mediation;

public interface MaxError {
}
