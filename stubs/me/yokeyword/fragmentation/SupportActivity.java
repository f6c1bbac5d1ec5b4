// Stand-in for Fragmentation 1.x (me.yokeyword.fragmentation): an AppCompatActivity that offers
// the back press to its active SupportFragment before handling it itself.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class SupportActivity extends AppCompatActivity implements ISupportActivity {

    /**
     * The innermost resumed, shown and user-visible SupportFragment gets the back press first, then
     * its parents; if none takes it, onBackPressedSupport() of this activity runs.
     */
    @Override
    public final void onBackPressed() {
        ISupportFragment active = getActiveFragment(getSupportFragmentManager());
        if (active != null && dispatchBackPressed(active)) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Pops the fragment back stack when it holds more than one entry, otherwise finishes.
     */
    @Override
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    private static ISupportFragment getActiveFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isResumed() && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                ISupportFragment child = getActiveFragment(fragment.getChildFragmentManager());
                return child != null ? child : (ISupportFragment) fragment;
            }
        }
        return null;
    }

    private static boolean dispatchBackPressed(ISupportFragment fragment) {
        if (fragment.onBackPressedSupport()) {
            return true;
        }
        Fragment parent = ((Fragment) fragment).getParentFragment();
        return parent instanceof ISupportFragment && dispatchBackPressed((ISupportFragment) parent);
    }
}
