// Stand-in for Fragmentation 1.x (me.yokeyword.fragmentation): a support Fragment with the host
// activity in _mActivity, a back-press hook and pop().
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    /**
     * Return true to consume the back press; false lets the parent fragment or the activity have it.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Pops the back stack of the fragment manager this fragment belongs to.
     */
    public void pop() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }
}
