package com.syrorel.mobiapps.moviesapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The launcher: hosts the screens in content_frame under a title bar with the search button, opens
 * each list screen from the options menu and reloads the shown screen on a pull down.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        findViewById(R.id.toolbarSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreen(new SearchFragment());
            }
        });

        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Detaching and attaching makes the shown screen build its view again, and so run
                // its loadRefresh.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                getSupportFragmentManager().beginTransaction().detach(shown).attach(shown).commitNow();
                swipeRefresh.setRefreshing(false);
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new ListFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuMovies:
                showScreen(new ListFragment());
                return true;
            case R.id.menuLatest:
                showScreen(new ListLatestFragment());
                return true;
            case R.id.menuComingSoon:
                showScreen(new ListComingSoonFragment());
                return true;
            case R.id.menuCategories:
                showScreen(new CategoryFragment());
                return true;
            case R.id.menuVideos:
                showScreen(new ListVideoFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the screen in content_frame; Back returns to the one before.
     */
    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }
}
