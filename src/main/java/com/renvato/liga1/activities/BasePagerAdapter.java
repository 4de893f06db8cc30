/*
 * Pages framework fragments in a ViewPager. Subclasses create each page's fragment, which is added
 * to the pager's container when instantiated and removed when destroyed. A page is matched to its
 * view by comparing it with the fragment's root view.
 */
package com.renvato.liga1.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

// Pager adapter over framework fragments (stands where support-v13's FragmentPagerAdapter would).
public abstract class BasePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public BasePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment createFragment(int position);

    public abstract int getPageIcon(int position);

    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createFragment runs on every instantiation, so unless a subclass returns a cached
        // instance the fragment is new and isAdded() is false.
        Fragment fragment = getItem(position);
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
            // Runs the add at once, so the fragment has a view before isViewFromObject compares
            // it.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentManager.beginTransaction().remove((Fragment) object).commit();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
