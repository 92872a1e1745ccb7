/*
 * Builds a fragment that shows a centered card labelled with its one-based position. Callers
 * create it through newInstance, which stores the position in the arguments bundle; onCreate reads
 * it back, and onCreateView wraps a full-size TextView in a FrameLayout.
 */
package com.pridevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

public class SuperAwesomeCardFragment extends Fragment {

    /**
     * Key shared by newInstance and onCreate for the position argument.
     */
    private static final String ARG_POSITION = "position";

    private int position;

    public static SuperAwesomeCardFragment newInstance(int position) {
        SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from arguments lets the value survive the framework recreating the fragment;
        // getArguments is null unless arguments were set, as newInstance does.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout fl = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(params);
        // Converts 8 dp to pixels for the current screen density, e.g. 16 px at density 2.0.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
       
        TextView v = new TextView(getActivity());
        

        params.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundResource(R.drawable.background_card);
        // Position is zero-based, so position 0 shows "CARD 1".
        v.setText("CARD " + (position + 1));
        fl.addView(v);
        return fl;
    }

}
