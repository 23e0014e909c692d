/*
 * Moves focus along a row of four single-character OTP boxes after each text change. A box holding
 * one character sends focus to the next box, and a box that is emptied sends it back to the
 * previous one, so typing and deleting walk along the row. The id of the watched view selects the
 * case, and the context must be the Activity that contains all four boxes.
 */
package com.norrabex.prod;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class GenericTextWatcher implements TextWatcher {
	private View view;
    private Context context;

	public GenericTextWatcher(View view, Context context) {
		this.view = view;
		this.context=context;
	}
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	public void afterTextChanged(Editable editable) {
		String text = editable.toString();
		try {
			switch (view.getId()) {

			// The first box has no previous box, so it only moves forward; the last box (otp_et4)
			// has no next box, so it only steps back when cleared.
			case R.id.otp_et1:
				if (text.length() == 1)
					((Activity) context).findViewById(R.id.otp_et2).requestFocus();
				break;
			case R.id.otp_et2:
				if (text.length() == 1)
					((Activity) context).findViewById(R.id.otp_et3).requestFocus();
				else if (text.length() == 0)
					((Activity) context).findViewById(R.id.otp_et1).requestFocus();
				break;
			case R.id.otp_et3:
				if (text.length() == 1)
					((Activity) context).findViewById(R.id.otp_et4).requestFocus();
				else if (text.length() == 0)
					((Activity) context).findViewById(R.id.otp_et2).requestFocus();
				break;
			case R.id.otp_et4:
				if (text.length() == 0)
					((Activity) context).findViewById(R.id.otp_et3).requestFocus();
				break;
			}
		} catch (Exception ex) {
		}
	}
}
