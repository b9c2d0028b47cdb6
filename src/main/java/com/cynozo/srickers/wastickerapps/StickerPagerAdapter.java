package com.cynozo.srickers.wastickerapps;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over fragments in the order addFragment was called. a(position) throws for a position past
 * the last added fragment.
 */
public class StickerPagerAdapter extends gc {

    private final List<Fragment> fragments;

    public StickerPagerAdapter(fz fragmentManager) {
        super(fragmentManager);
        fragments = new ArrayList<>();
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
