/*
 * Feeds a view pager one page per entry of the fragment list given at construction; a null list
 * gives zero pages, and getItem then returns null.
 */
package app.kai.colornote.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FolderAdapter2 extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public FolderAdapter2(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragmentList == null) {
            return null;
        }
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        if (fragmentList == null) {
            return 0;
        }
        return fragmentList.size();
    }


}
