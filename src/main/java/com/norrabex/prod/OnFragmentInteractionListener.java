/*
 * Callback contract that passes only a string tag; implementers decide what each tag means.
 */
package com.norrabex.prod;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(String tag);
}
