package com.mirotia.app.interfaces;

import androidx.fragment.app.Fragment;

//This interface lets fragments ask the activity to show another fragment or to go back
public interface ChangeFragmentListener {
    void changeFragment(Fragment fragmentForHide, Fragment replaceFragment, String fragmentName, boolean isMainFragment);

    /**
     * Called by the back arrows, and after a server is picked or a message sent.
     */
    void backFragment();
}
