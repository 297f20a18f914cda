/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter from the support-v13 library,
 * which no package registry serves. It is a support-v4 PagerAdapter whose pages are
 * android.app.Fragment: a page that leaves the pager is removed from the FragmentManager and its
 * saved state kept, so that when it comes back getItem's new fragment starts from that state. The
 * pager's own saved state carries these page states and the pages still present.
 * Written for this project from its callers (ui/CheatSheetActivity, ui/PlayerProfileActivity),
 * with only what they use.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_PAGE_STATES = "page_states";
    private static final String KEY_PAGE_PREFIX = "page_";

    private final FragmentManager fragmentManager;
    private final List<Fragment> pages = new ArrayList<>();
    private final List<Fragment.SavedState> pageStates = new ArrayList<>();
    private FragmentTransaction transaction;
    private Fragment primaryPage;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Returns a new fragment for the page at position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = at(pages, position);
        if (page != null) {
            return page;
        }
        page = getItem(position);
        Fragment.SavedState state = at(pageStates, position);
        if (state != null) {
            page.setInitialSavedState(state);
        }
        page.setMenuVisibility(false);
        put(pages, position, page);
        transaction().add(container.getId(), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment page = (Fragment) object;
        put(pageStates, position, page.isAdded() ? fragmentManager.saveFragmentInstanceState(page) : null);
        put(pages, position, null);
        transaction().remove(page);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment page = (Fragment) object;
        if (page != primaryPage) {
            if (primaryPage != null) {
                primaryPage.setMenuVisibility(false);
            }
            if (page != null) {
                page.setMenuVisibility(true);
            }
            primaryPage = page;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putParcelableArray(KEY_PAGE_STATES, pageStates.toArray(new Fragment.SavedState[pageStates.size()]));
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.get(i);
            if (page != null && page.isAdded()) {
                fragmentManager.putFragment(state, KEY_PAGE_PREFIX + i, page);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        pages.clear();
        pageStates.clear();
        Parcelable[] savedPageStates = bundle.getParcelableArray(KEY_PAGE_STATES);
        if (savedPageStates != null) {
            for (Parcelable pageState : savedPageStates) {
                pageStates.add((Fragment.SavedState) pageState);
            }
        }
        // The FragmentManager has already restored these pages; take them back instead of adding
        // new ones next to them.
        for (String key : bundle.keySet()) {
            if (key.startsWith(KEY_PAGE_PREFIX)) {
                Fragment page = fragmentManager.getFragment(bundle, key);
                if (page != null) {
                    page.setMenuVisibility(false);
                    put(pages, Integer.parseInt(key.substring(KEY_PAGE_PREFIX.length())), page);
                }
            }
        }
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    private static <T> T at(List<T> list, int index) {
        return index < list.size() ? list.get(index) : null;
    }

    private static <T> void put(List<T> list, int index, T value) {
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }
}
