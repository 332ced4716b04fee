/*
 * Keeps a PagerSlidingTabStrip in step with its ViewPager: while a page scrolls it records
 * position and offset, scrolls the tab row and redraws, and once scrolling goes idle it snaps to
 * the current item's tab. Each event is then passed on to the strip's delegate listener when one
 * is set.
 */
package com.obrilia.views;

import android.support.v4.view.ViewPager;

class TabStripPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip tabStrip;

    TabStripPageChangeListener(PagerSlidingTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        tabStrip.currentPosition = position;
        tabStrip.currentPositionOffset = positionOffset;

        // The offset fraction becomes pixels of the current tab's width, e.g. 0.5 of a 200px tab
        // scrolls 100px past that tab.
        tabStrip.scrollToChild(position, (int) (positionOffset * tabStrip.tabsContainer.getChildAt(position)
                .getWidth()));

        tabStrip.invalidate();

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.scrollToChild(tabStrip.pager.getCurrentItem(), 0);
        }

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageSelected(position);
        }
    }
}
