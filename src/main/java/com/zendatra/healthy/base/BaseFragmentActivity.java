/*
 * Activity whose layout is a single fragment container. Subclasses put their content there by
 * calling addFragment after onCreate.
 */
package com.zendatra.healthy.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.zendatra.healthy.R;

public class BaseFragmentActivity extends BaseActivity {

    LinearLayout lay_fragments;

    public FragmentManager fm;

    /**
     * fm is set only here, so addFragment must not be called before onCreate runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_fragment_activity);
        lay_fragments = (LinearLayout) findViewById(R.id.lay_fragment);
        fm = getSupportFragmentManager();
    }

    /**
     * Uses add rather than replace, so each call stacks another fragment in the same container,
     * all under the same tag.
     */
    public void addFragment(Fragment frag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.lay_fragment, frag, "fragment");
        ft.commit();
    }

}
