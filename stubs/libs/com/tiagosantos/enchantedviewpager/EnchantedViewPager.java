// A stand-in for the enchantedviewpager library's EnchantedViewPager, written from the app's calls.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages away from the centre can be shrunk (useScale) and faded (useAlpha) while scrolling.
 */
public class EnchantedViewPager extends ViewPager {
    private boolean scaling;
    private boolean fading;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns on the scaling scroll.
     */
    public void useScale() {
        scaling = true;
        setPageTransformer(false, transformer);
    }

    /**
     * Turns on the alpha scroll.
     */
    public void useAlpha() {
        fading = true;
        setPageTransformer(false, transformer);
    }

    // position is 0 for the centred page and 1 or -1 for a page one width away
    private PageTransformer transformer = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            float distance = Math.min(1f, Math.abs(position));
            if (scaling) {
                page.setScaleX(1f - 0.15f * distance);
                page.setScaleY(1f - 0.15f * distance);
            }
            if (fading) {
                page.setAlpha(1f - 0.5f * distance);
            }
        }
    };
}
