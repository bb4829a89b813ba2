/*
 * Shows a sign-up form that collects first name, last name, email, institution and a set of
 * medical interests, then sends them to a server through JsonUploadRegister. onCreateView builds
 * the interest list and wires two handlers. The interest picker fills the shared interestsSelected
 * field, which the sign-up handler later reads. Sign-up first calls validate(), which rebuilds the
 * error dialog in the dialog field, so that field is only ready to show after validate has run.
 * The first element of the server's JSON reply decides whether the form is cleared or the reply
 * text is shown.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.utils.JsonUploadRegister;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityRegister extends Fragment {

    private EditText editFirstName;
    private EditText editLastName;
    private EditText editEmail;

    /**
     * Stays null until the picker's confirm button is pressed, so a sign-up before that passes
     * null to the upload. Each confirm replaces the list rather than adding to it.
     */
    ArrayList<String> interestsSelected;
    /**
     * Reassigned by every validate() call and shown by the sign-up handler when validation fails.
     */
    private Dialog dialog;

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments back.
     */
    public static ActivityRegister newInstance() {
        ActivityRegister fragment = new ActivityRegister();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fixed choices in display order; a ListView checked position is an index into this list,
        // e.g. position 2 is "Cardiology".
        final ArrayList<String> arrayListInterest = new ArrayList<>();
        arrayListInterest.add("Allergy/Immunology");
        arrayListInterest.add("Anesthesiology");
        arrayListInterest.add("Cardiology");
        arrayListInterest.add("Critical Care");
        arrayListInterest.add("Dermatology");
        arrayListInterest.add("Emergency Medicine");
        arrayListInterest.add("Endocrinology");
        arrayListInterest.add("Gastroenterology");
        arrayListInterest.add("Hematology");
        arrayListInterest.add("Infectious Disease");
        arrayListInterest.add("Neurology");
        arrayListInterest.add("Oncology");
        arrayListInterest.add("Ophthalmology");
        arrayListInterest.add("Optometry");
        arrayListInterest.add("Orthopedic");
        arrayListInterest.add("Otolaryngology");
        arrayListInterest.add("Pediatrics");
        arrayListInterest.add("Podiatry");
        arrayListInterest.add("Proctology");
        arrayListInterest.add("Psychiatry");
        arrayListInterest.add("Pulmonology");
        arrayListInterest.add("Radiology");
        arrayListInterest.add("Rheumatology");
        arrayListInterest.add("Surgery");
        arrayListInterest.add("Urology");

        View view = inflater.inflate(R.layout.activity_register, container, false);

        editFirstName = view.findViewById(R.id.editTxtFirstName);
        editLastName = view.findViewById(R.id.editTxtLastName);
        editEmail = view.findViewById(R.id.editTxtEmail);

        final EditText editInstitution = view.findViewById(R.id.editTxtInstitution);
        final TextView txtInterests = view.findViewById(R.id.txtInterests);

        Button btnSignUp = view.findViewById(R.id.btnSignUp);

        // Analytics are logged only when the host is MainActivity; a null or other host skips this
        // block.
        final Activity activity = getActivity();

        if (activity instanceof MainActivity) {

            Bundle bundleAnalytics = new Bundle();

            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "REGISTER");
            bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~REGISTER");

            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);
        }


        txtInterests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, so earlier checks are not shown again and the
                // user must pick the full set each time.
                final Dialog dialogInterests = new Dialog(getContext());

                dialogInterests.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogInterests.setContentView(R.layout.dialog_interests);

                final ListView lstInterests = dialogInterests.findViewById(R.id.lstInterests);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, arrayListInterest);
                lstInterests.setAdapter(adapter);
                lstInterests.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                final Button btnConfirm = dialogInterests.findViewById(R.id.btnConfirm);

                dialogInterests.show();

                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh list on every confirm discards the previous selection.
                        interestsSelected  = new ArrayList<>();
                        // The array can keep unchecked positions with a false value, hence the
                        // valueAt test. Example: check 0 and 2, then uncheck 0, giving {0:false,
                        // 2:true}, which adds only "Cardiology".
                        SparseBooleanArray checkedItems = lstInterests.getCheckedItemPositions();
                        if (checkedItems != null) {
                            for (int i=0; i<checkedItems.size(); i++) {
                                if (checkedItems.valueAt(i)) {
                                    String item = lstInterests.getAdapter().getItem(checkedItems.keyAt(i)).toString();
                                    interestsSelected.add(item);
                                }
                            }
                        }

                        // The label shows only the count, e.g. "Interests(2)".
                        txtInterests.setText("Interests("+interestsSelected.size()+")");

                        dialogInterests.dismiss();
                    }
                });
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // validate() also rebuilds the dialog used in the else branch below.
                if (validate()) {
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());

                    // Shown before the upload starts and dismissed from onPostExecute once a reply
                    // arrives.
                    progressDialog.show();

                    String email = editEmail.getText().toString();
                    String firstName = editFirstName.getText().toString();
                    String lastName = editLastName.getText().toString();

                    String institution = editInstitution.getText().toString();

                    // The anonymous subclass handles the reply in onPostExecute. It receives the
                    // interest list as it is at this moment, null included.
                    JsonUploadRegister jsonUp = new JsonUploadRegister(email, firstName, lastName, interestsSelected, institution) {
                        @Override
                        protected void onPostExecute(JSONArray result) {
                            try {
                                // Only the exact string "success" counts as success. The text
                                // fields are cleared, but interestsSelected and the interests
                                // label keep their values.
                                if (result.getString(0).equals("success")) {
                                    Toast.makeText(view.getContext(), "You have successfully subscribed to our newsletter", Toast.LENGTH_SHORT).show();
                                    editInstitution.setText("");
                                    editEmail.setText("");
                                    editFirstName.setText("");
                                    editLastName.setText("");
                                    progressDialog.dismiss();

                                }else{
                                    try {
                                        // Any other first element is taken as a message and shown
                                        // as it stands.
                                        Toast.makeText(view.getContext(), result.getString(0), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                // Covers a null result, an empty array or a non-string first
                                // element; the dialog is dismissed and a generic error is shown.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(view.getContext(), "An error has occurred, please try it again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The upload is started with a single empty-string argument.
                    jsonUp.execute("");
                }
                else{
                    // This is the dialog that validate() built just above, with only the failed
                    // rows still visible.
                    dialog.show();
                }
            }
        });

        return view;
    }



    /**
     * Runs every check without stopping at the first failure, so the dialog lists all problems at
     * once. Returns false if the first name, last name or email check fails; institution and
     * interests are not checked.
     */
    public boolean validate(){

        Boolean isValid = true;

        // Each call builds a new dialog with all three error rows visible, then hides the rows
        // that pass.
        dialog = new Dialog(getContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ops);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside taps cannot close it, so only the OK button dismisses it.
        dialog.setCancelable(false);

        LinearLayout txtFailMail = dialog.findViewById(R.id.txtFailEmail);
        LinearLayout txtFailName = dialog.findViewById(R.id.txtFailName);
        LinearLayout txtFailMessage = dialog.findViewById(R.id.txtFailMessage);

        TextView txtFailMail1 = dialog.findViewById(R.id.txtFailEmail1);
        TextView txtFailName1 = dialog.findViewById(R.id.txtFailName1);
        TextView txtFailMessage1 = dialog.findViewById(R.id.txtFailMessage2);

        txtFailMail1.setText(R.string.dialogOpsFailEmailRegister);
        txtFailName1.setText(R.string.dialogOpsFailFirstNameRegister);
        // The row whose ids say "Message" is given the last-name error text, and the last-name
        // check below hides that row.
        txtFailMessage1.setText(R.string.dialogOpsFailLastNameRegister);

        Button btnOk = dialog.findViewById(R.id.btnOK);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Only the failed checks stay visible in the dialog
        if (!editFirstName.getText().toString().equals("")) {
            txtFailName.setVisibility(LinearLayout.GONE);
        }else{
            isValid = false;
        }

        if (!editEmail.getText().toString().equals("")
                && isEmail(editEmail.getText().toString())) {
            txtFailMail.setVisibility(LinearLayout.GONE);
        }else{
            isValid = false;
        }

        if (!editLastName.getText().toString().equals("")) {
            txtFailMessage.setVisibility(LinearLayout.GONE);
        }else{
            isValid = false;
        }

        return isValid;
    }

    boolean isEmail(CharSequence email) {
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Logs at verbose level under the tag "DETACHING", then calls this fragment's onDestroy
        // directly.
        Log.v("DETACHING", "DETACHING");

        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
