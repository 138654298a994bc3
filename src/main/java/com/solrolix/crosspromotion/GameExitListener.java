package com.solrolix.crosspromotion;

/**
 * What CrossPromotionUtil.setExitListener keeps.
 */
public interface GameExitListener {
}
