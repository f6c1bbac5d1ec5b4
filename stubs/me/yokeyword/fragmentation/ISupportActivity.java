// Stand-in for Fragmentation 1.x (me.yokeyword.fragmentation): the activity side of the back-press
// plumbing.
package me.yokeyword.fragmentation;

public interface ISupportActivity {

    void onBackPressedSupport();
}
