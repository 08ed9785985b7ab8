// A stand-in for the enchantedviewpager library's EnchantedPagerAdapter, written from the app's calls.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Base of the adapters an EnchantedViewPager shows. It takes the item list as the callers pass it;
 * the subclass keeps and pages the items itself.
 */
public abstract class EnchantedPagerAdapter extends PagerAdapter {

    public EnchantedPagerAdapter(List<?> items) {
    }
}
