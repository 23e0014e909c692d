/*
 * Inflates the norrabex_dialog layout into a builder-created AlertDialog that only its OK button
 * closes. The dialog is kept in _alertDialog so that the button's listener can dismiss it.
 */
package com.norrabex.prod;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Builds and shows a separate AlertDialog from the norrabex_dialog layout, rather than showing
 * itself.
 */
public class customPopup extends AlertDialog {

    AlertDialog _alertDialog;
    TextView tvMessage;
    Button btnOK;

    Context _context;

    protected customPopup(Context context) {
        super(context);
        // _context is the context used for inflation and for the dialog builder in
        // ShowDynamicCustomDialog.
        _context = context;

    }


    public  void ShowDynamicCustomDialog(Context context){

        try{
            LayoutInflater layoutInflater
                    = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.norrabex_dialog, null);


            btnOK=(Button) layout.findViewById(R.id.buttonOk);
            tvMessage=(TextView) layout.findViewById(R.id.tvMessage);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _alertDialog.dismiss();
                }
            });


            // Creating alert Dialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

           alertDialogBuilder.setView(layout);
           _alertDialog=alertDialogBuilder.create();
           // Touches outside the dialog do not close it. This setting affects outside touches
           // only.
           _alertDialog.setCanceledOnTouchOutside(false);
          _alertDialog.show();

        }
        catch (Exception ex){
                // Any exception during inflation or showing is caught and discarded, so a failure
                // shows no dialog and reports nothing.
                ex.getMessage();
        }

    }




}
