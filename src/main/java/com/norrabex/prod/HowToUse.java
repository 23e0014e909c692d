/*
 * Shows a how-to-use screen with two bulb image buttons that switch one shared text view between
 * the find-shop and add-shop help texts. The pressed bulb is lit and the other dimmed. The host
 * must implement OnFragmentInteractionListener: it is stored on attach, cleared on detach, and
 * sent the title "How To Use" each time the view is created. A click on the find-shop bulb is
 * posted after inflation, so that help text is the one shown first.
 */
package com.norrabex.prod;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class HowToUse extends Fragment {
    private OnFragmentInteractionListener mListener;

    public HowToUse() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails at once with a RuntimeException instead
        // of leaving mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
              throw new RuntimeException(context.toString()
                      + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_howtouse, container, false);

        final ImageView imgBtnFindShop = (ImageView) rootView.findViewById(R.id.imgBtn1);
        final ImageView imgBtnAddShop = (ImageView) rootView.findViewById(R.id.imgBtn2);

        // Posting delays the click to a later pass of the message loop. By then the listeners
        // below are set and getView() returns the inflated root; a direct performClick here would
        // find no listener yet.
        imgBtnFindShop.post(new Runnable() {
            @Override
            public void run() {
                imgBtnFindShop.performClick();
            }
        });

        imgBtnFindShop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getView() returns the root created by onCreateView, so the text view is looked
                // up again on each click instead of being captured.
                TextView tvHtU = (TextView)getView().findViewById(R.id.tvHowtouse);
                tvHtU.setText(R.string.htu_find_shop);
                imgBtnFindShop.setImageResource(CommonFunctions.GetIconId(getActivity(), "ic_bulb_on"));
                imgBtnAddShop.setImageResource(CommonFunctions.GetIconId(getActivity(), "ic_bulb_off"));
            }
        });

        imgBtnAddShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvHtU = (TextView)getView().findViewById(R.id.tvHowtouse);
                tvHtU.setText(R.string.htu_add_shop);
                imgBtnFindShop.setImageResource(CommonFunctions.GetIconId(getActivity(), "ic_bulb_off"));
                imgBtnAddShop.setImageResource(CommonFunctions.GetIconId(getActivity(), "ic_bulb_on"));
            }
        });

        // onAttach runs before onCreateView and either sets the listener or throws, so the check
        // only matters after onDetach.
        if (mListener != null)
            mListener.onFragmentInteraction("How To Use");

        return rootView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

}
