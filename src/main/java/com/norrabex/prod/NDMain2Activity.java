/*
 * Hosts the app's three main screens in one activity. A tap on a drawer row goes through
 * displayView, which builds the matching fragment and hands it, along with the drawer list, titles
 * and layout, to CommonFunctions.SetFragment. Fragments report their title back through
 * onFragmentInteraction, which sets the activity title.
 */
package com.norrabex.prod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Home screen: a navigation drawer of Find Mechanic, Add Mechanic and How To Use, each shown as a
 * fragment in frame_container.
 */
public class NDMain2Activity extends AppCompatActivity implements MapActivity.OnFragmentInteractionListener,
        HowToUse.OnFragmentInteractionListener, add_shop.OnFragmentInteractionListener {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] navMenuTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ndmain2);

        // The row order of this array must match the positions in displayView: row 0 opens the
        // map, 1 opens add_shop and 2 opens HowToUse.
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, navMenuTitles));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });

        // Only a first creation shows the map; after recreation the fragment manager restores the
        // fragment that was shown before, and adding one here would replace it.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    private void displayView(int position) {
        Fragment fragment = null;
        // A position outside 0 to 2 leaves fragment null, and it is passed on to SetFragment as it
        // is.
        switch (position) {
            case 0:
                fragment = new MapActivity();
                break;
            case 1:
                fragment = new add_shop();
                break;
            case 2:
                fragment = new HowToUse();
                break;
        }
        CommonFunctions.SetFragment(fragment, getSupportFragmentManager(), mDrawerList, navMenuTitles, mDrawerLayout, position);
    }

    @Override
    public void onFragmentInteraction(String title) {
        setTitle(title);
    }
}
