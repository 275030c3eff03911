// Stand-in for Fragmentation's SupportActivity (not served): the host of SupportFragment stacks,
// with root loading, findFragment and back-press dispatch to the visible fragment.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commit();
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return find(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * The visible fragment, from the deepest one up, may handle the press, else the nearest stack
     * with started fragments is popped; with none, the activity closes.
     */
    public void onBackPressedSupport() {
        SupportFragment top = topVisible(getSupportFragmentManager());
        for (Fragment f = top != null ? top.activeFragment() : null; f != null; f = f.getParentFragment()) {
            if (f instanceof SupportFragment && ((SupportFragment) f).onBackPressedSupport()) return;
            FragmentManager fm = f.getParentFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    static SupportFragment topVisible(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) return (SupportFragment) f;
        }
        return null;
    }

    static <T extends SupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        for (Fragment f : fm.getFragments()) {
            if (fragmentClass.isInstance(f)) return fragmentClass.cast(f);
        }
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded()) continue;
            T found = find(f.getChildFragmentManager(), fragmentClass);
            if (found != null) return found;
        }
        return null;
    }
}
