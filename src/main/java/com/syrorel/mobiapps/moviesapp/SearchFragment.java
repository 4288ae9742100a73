/*
 * Shows a keyword search screen: onCreateView inflates the layout and keeps it in viewInflate, and
 * onViewCreated wires up two buttons. Search reads the typed keywords, stores them under
 * "searchVar" in the "searchvarPref" preferences, then swaps a CategoryResultsFragment into the
 * activity's content_frame. Clear empties the keywords field. Both handlers read the field through
 * viewInflate, so onCreateView must have run before any click.
 */
package com.syrorel.mobiapps.moviesapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchFragment extends Fragment{
    public AppCompatButton btnSearch;
    public AppCompatButton btnClear;
    public String json;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Root of the inflated fragment layout; the click handlers find the keywords field through it,
     * not through the activity.
     */
    private View viewInflate;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewInflate =  inflater.inflate(R.layout.fragment_search, container, false);
        return viewInflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            json = getArguments().getString("json");
        }
        SharedPreferences jsonPref = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE);
        // After this line json holds the stored preference value, or "[NO CONNECTION]" when no
        // "json" key has been saved, whatever the arguments supplied.
        json =  jsonPref.getString("json", "[NO CONNECTION]");

        // Looked up in the hosting activity's view hierarchy rather than in viewInflate, so the
        // button must be reachable from the activity's window.
        btnSearch = getActivity().findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtkeywords = viewInflate.findViewById(R.id.txtKeywords);
                // Empty input is stored and searched as the empty string.
                String txtkeywordsValue = txtkeywords.getText().toString();

                SharedPreferences searchvarPref = getActivity().getSharedPreferences("searchvarPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = searchvarPref.edit();
                prefsEditor.putString("searchVar", txtkeywordsValue);
                // apply() writes asynchronously. CategoryResultsFragment reads "searchVar" from the same
                // preference file and gets the in-memory value straight away.
                prefsEditor.apply();

                Fragment fragment = new CategoryResultsFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                // commitAllowingStateLoss lets the replace run even after the activity has saved
                // its state; the cost is that the change can be lost if the activity is later
                // restored from that state.
                fragmentTransaction.commitAllowingStateLoss();

            }
        });

        btnClear = getActivity().findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txtkeywords = viewInflate.findViewById(R.id.txtKeywords);
                // Only clears the text; the last stored "searchVar" value stays in the
                // preferences.
                txtkeywords.setText("");
            }
        });
    }
}
