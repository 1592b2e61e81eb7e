/*
 * Shared fragment base extending the library Fragment, with no members of its own.
 */
package com.alrarex.qbeacon.sweden2014.android.base;

import org.holoeverywhere.app.Fragment;

public class BaseFragment extends Fragment {

}
