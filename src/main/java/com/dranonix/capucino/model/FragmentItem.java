package com.dranonix.capucino.model;

import android.support.v4.app.Fragment;

/**
 * A tab: its title and the fragment it shows.
 */
public class FragmentItem {

    public String title;
    public Fragment fragment;

    public FragmentItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
