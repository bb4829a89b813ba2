/*
 * A contact-form fragment that checks the name, email and message fields and uploads them. Each
 * tap on send calls validate, which rebuilds the error dialog and hides the row of each field that
 * passes. A failed check shows that dialog, and a passed one starts a JsonUploadContact behind a
 * progress dialog. Only a reply of "true" counts as sent and clears the form.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.utils.JsonUploadContact;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ActivityContact extends Fragment {

    private EditText editEmail;
    private EditText editName;
    private EditText editMessage;
    /**
     * Rebuilt on every validate call; the send button's else branch shows the copy from the latest
     * call, so validate must run before it is shown.
     */
    private Dialog dialog;

    public static ActivityContact newInstance() {
        ActivityContact fragment = new ActivityContact();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contact, container, false);
        this.editEmail = (EditText) view.findViewById(R.id.editTxtEmail);
        this.editName = (EditText) view.findViewById(R.id.editTxtName);
        // The subject is cleared after a successful send but is never passed to the upload.
        final EditText editSubject = (EditText) view.findViewById(R.id.editTxtSubject);
        this.editMessage = (EditText) view.findViewById(R.id.editTxtMessage);
        Button btnSend = (Button) view.findViewById(R.id.btnSendMessage);

        Activity activity=getActivity();

        if(activity instanceof MainActivity) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "CONTACT");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~CONTACT");
            MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(validate()){

                    // Stays up until the reply arrives; both reply branches dismiss it.
                    final ProgressDialog progressDialog=new ProgressDialog(getContext());
                    progressDialog.show();

                    String email=editEmail.getText().toString();
                    String name=editName.getText().toString();
                    String message=editMessage.getText().toString();

                    // Gets the three field values; its onPostExecute override handles the reply,
                    // where any string other than "true" is treated as a failure and the fields
                    // are kept.
                    JsonUploadContact jsonUp=new JsonUploadContact(email,name,message){
                        @Override
                        protected void onPostExecute(String response) {
                            if(response.equals("true")){
                                Toast.makeText(v.getContext(),"The email has been sent",Toast.LENGTH_SHORT).show();
                                editSubject.setText("");
                                editName.setText("");
                                editMessage.setText("");
                                editEmail.setText("");
                                progressDialog.dismiss();
                            }else{
                                Toast.makeText(v.getContext(),"The email has been not sent, please try it again",Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }
                    };
                    jsonUp.execute("");
                }else{
                    dialog.show();
                }
            }
        });

        return view;
    }
    /**
     * Builds a fresh error dialog and returns true only when all three fields pass. Every check
     * runs even after one fails.
     */
    public boolean validate(){
        Boolean isValid=true;
        dialog=new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ops);
        if(dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable, so only the OK button closes it.
        dialog.setCancelable(false);
        final LinearLayout txtFailMail=(LinearLayout) dialog.findViewById(R.id.txtFailEmail);
        LinearLayout txtFailName=(LinearLayout) dialog.findViewById(R.id.txtFailName);
        LinearLayout txtFailMessage=(LinearLayout) dialog.findViewById(R.id.txtFailMessage);
        TextView txtFailMail1=(TextView) dialog.findViewById(R.id.txtFailEmail1);
        TextView txtFailName1=(TextView) dialog.findViewById(R.id.txtFailName1);
        TextView txtFailMessage1=(TextView) dialog.findViewById(R.id.txtFailMessage2);

        txtFailMail1.setText(R.string.dialogOpsFailEmailRegister);
        txtFailName1.setText(R.string.dialogOpsFailFirstNameRegister);
        txtFailMessage1.setText(R.string.dialogOpsFailLastNameRegister);

        Button btnOk=(Button) dialog.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each passing check hides its failure row, so the dialog ends up listing only the fields
        // that failed.
        if(!editName.getText().toString().equals("")){
            txtFailName.setVisibility(View.GONE);
        }else{
            isValid=false;
        }
        if(editEmail.getText().toString().equals("")||!isEmail(editEmail.getText().toString())){
            isValid=false;
        }else{
            txtFailMail.setVisibility(View.GONE);
        }
        if(!editMessage.getText().toString().equals("")){
            txtFailMessage.setVisibility(View.GONE);
        }else{
            isValid=false;
        }
        return isValid;
    }

    boolean isEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("DETACHING","DETACHING");
        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
