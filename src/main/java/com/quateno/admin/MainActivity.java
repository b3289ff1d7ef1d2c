/*
 * Hosts AllCategories in the content view and maps the fragment's three-argument title callback
 * onto the activity title.
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quateno.admin.util.Interfaces;

public class MainActivity extends FragmentActivity implements Interfaces.changeTitle {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the retained AllCategories comes back by itself after a configuration change
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AllCategories.newInstance()).commit();
        }
    }

    @Override
    public void setTitle(String title, int i, int i1) {
        // The two int arguments are ignored; only the text reaches the title.
        setTitle(title);
    }
}
