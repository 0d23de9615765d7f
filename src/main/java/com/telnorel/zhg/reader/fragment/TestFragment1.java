/*
 * Declares an empty fragment with no layout or behaviour of its own.
 */
package com.telnorel.zhg.reader.fragment;

import android.support.v4.app.Fragment;

public class TestFragment1 extends Fragment {

}
