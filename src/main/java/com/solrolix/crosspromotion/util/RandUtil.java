/*
 * Weighted random pick over a list, asking the weight callback twice per item.
 */
package com.solrolix.crosspromotion.util;

import java.util.List;
import java.util.Random;

/**
 * Picks an item at random, each with a chance in proportion to its weight.
 */
public class RandUtil<T> {

	public interface GetWeight<T> {
		int getWeight(T object);
	}

	private final Random _random = new Random();

	public T random(List<T> items, GetWeight<T> getWeight) {
		int total = 0;
		for (T item : items) {
			total += getWeight.getWeight(item);
		}
		// rand lies in 0 to total-1. For weights 1 and 3 with rand 2, the first subtraction leaves
		// 1 and the second leaves -2, so the second item wins. An empty list or all-zero weights
		// makes nextInt throw.
		int rand = _random.nextInt(total);
		for (T item : items) {
			rand -= getWeight.getWeight(item);
			if (rand < 0) {
				return item;
			}
		}
		return null;
	}
}
