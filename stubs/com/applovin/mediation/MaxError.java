// Stand-in for the AppLovin MAX SDK (an ad service that cannot run here): no ad is ever loaded.
package com.applovin.mediation;

public interface MaxError {
}
