package lanlevan.musicvideo.tubemusic.ypylibs.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments, one page each, in list order.
 */
public class FragmentPagerListAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public FragmentPagerListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
