// Stand-in for Fragmentation 1.x (me.yokeyword.fragmentation): the fragment side of the back-press
// plumbing.
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    /**
     * @return true when the fragment handled the back press
     */
    boolean onBackPressedSupport();
}
