// Stand-in for InMobi's IMIncentivisedListener, not the SDK.
package com.inmobi.monetization;

import java.util.Map;

public interface IMIncentivisedListener {
	void onIncentCompleted(IMInterstitial ad, Map<Object, Object> params);
}
