/*
 * Rolls a number below the weight total and walks the list, subtracting each weight until the roll
 * goes negative.
 */
package com.icbc.bas.face.utils;

import android.util.Pair;

import java.util.List;
import java.util.Random;

/**
 * 按权重随机抽取: 每个键被抽中的概率与其权重成正比.
 *
 * @param <K> 键
 * @param <V> 权重
 */
public class WeightRandom<K, V extends Number> {

    private static final Random RANDOM = new Random();

    private final List<Pair<K, V>> mItems;

    public WeightRandom(List<Pair<K, V>> items) {
        mItems = items;
    }

    public K random() {
        double total = 0;
        for (Pair<K, V> item : mItems) {
            total += item.second.doubleValue();
        }
        // With weights 1 and 3 the total is 4; a roll of 2.5 drops to 1.5 and then to -1.5, so the
        // second key is returned.
        double roll = RANDOM.nextDouble() * total;
        for (Pair<K, V> item : mItems) {
            roll -= item.second.doubleValue();
            if (roll < 0) {
                return item.first;
            }
        }
        // Reached when rounding leaves the roll at or above zero or the total is zero; an empty
        // list throws here.
        return mItems.get(mItems.size() - 1).first;
    }
}
