// Stand-in for InMobi's IMErrorCode, not the SDK.
package com.inmobi.monetization;

public enum IMErrorCode {
	NO_FILL
}
