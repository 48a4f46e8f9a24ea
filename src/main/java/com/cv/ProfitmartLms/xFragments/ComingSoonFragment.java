/*
 * Defines a fragment whose only customization over BaseFragment is returning the comingsoon_screen
 * layout resource.
 */
package com.cv.ProfitmartLms.xFragments;

import com.cv.ProfitmartLms.R;

public class ComingSoonFragment extends BaseFragment {

    /**
     * Takes no arguments and sets none, so each call just builds a fresh instance.
     */
    public static ComingSoonFragment newInstance() {
        return new ComingSoonFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.comingsoon_screen;
    }
}
