/*
 * Keeps pager pages as fragments that are detached rather than destroyed, so each page's fragment
 * and its state survive scrolling away. During one pager update, instantiateItem and destroyItem
 * record add, attach and detach steps in one shared transaction, and finishUpdate commits and runs
 * it at once.
 */
package com.melrotec.Framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that keeps its fragments in the FragmentManager under getTag(position): a page
 * seen before is re-attached, a page scrolled away is only detached.
 */
public abstract class AppFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fm;
    /**
     * Open only from the first instantiate or destroy call of an update until finishUpdate; null
     * otherwise.
     */
    private FragmentTransaction transaction;

    public AppFragmentPagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    protected abstract String getTag(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        // Tags must be unique and fixed per position, or a page would re-attach another page's
        // fragment.
        Fragment fragment = fm.findFragmentByTag(getTag(position));
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, getTag(position));
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Runs the commit now so that fragments have views before the pager calls
            // isViewFromObject.
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
