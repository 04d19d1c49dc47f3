/*
 * Loads the signed-in user's profile document from the Firestore "users" collection, keyed by the
 * user's uid, and shows it in editable fields. Taps on those fields open dialogs. Each dialog
 * writes its choice into the shared working copy updateUser, and the name watcher does the same.
 * updateUserdata then saves that copy in a transaction and reports the outcome to the host through
 * OnFragmentInteractionListener. The label and code arrays must be filled in onActivityCreated
 * before displayDatatoView or any selection dialog reads them. Stored height and weight are
 * converted into the unit system held in Paper under "measurement" before they are shown.
 */
package com.dorberex.rawfooddiet.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.users.User;
import com.dorberex.rawfooddiet.services.HeightConverter;
import com.dorberex.rawfooddiet.services.WeightConverter;

import io.paperdb.Paper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * onAttach accepts only hosts that implement OnFragmentInteractionListener, so every callback
 * below can reach the host until onDetach clears it.
 */
public class EditProfileFragment extends Fragment implements Validator.ValidationListener {

    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseUser fUser;

    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReference();
    /**
     * Points at the "profile" path under the storage bucket's root reference.
     */
    StorageReference profileRef = storageRef.child("profile");
    Validator validator;
    /**
     * Saripaar annotation, read by the Validator that onCreateView builds with this fragment as
     * its listener.
     */
    @NotEmpty
    private TextInputEditText nameEdit;
    private MaterialButton changePhotoButton;
    /**
     * The stored profile as loaded; null until it loads, and for a new user.
     */
    private User savedUser;
    /**
     * Working copy that every edit goes to and that updateUserdata writes. It is replaced by a new
     * object from the snapshot when the document exists; otherwise the empty User is given
     * defaults.
     */
    public User updateUser = new User();
    private OnFragmentInteractionListener mListener;
    /**
     * The label and code arrays are parallel: the label at index i is shown for the stored code at
     * index i, and lookups go through indexOf on the code array.
     */
    private String[] genderValue;
    private String[] activityString;
    private String[] activityValue;

    private TextView genderText;
    private TextView ageText;
    private TextView heightText;
    private TextView weightText;
    private TextView activityText;
    private String[] dietGoalString;
    private TextView dietGoalText;
    private String[] dietGoalValue;
    private String[] genderString;
    public SimpleDraweeView userImage;
    private WeightConverter weightConverter;
    private HeightConverter heightConverter;
    /**
     * Initial date for the date picker, set again each time showDatePickerDialog opens.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    public EditProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all state is loaded in onCreateView.
     */
    public static EditProfileFragment newInstance() {
        EditProfileFragment fragment = new EditProfileFragment();

        return fragment;
    }

    /**
     * Inflates the layout, builds the unit converters and validator, starts the asynchronous
     * profile load, and wires each field to its dialog; the listeners take their Context from the
     * inflated view v.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        weightConverter = new WeightConverter(v.getContext());
        heightConverter = new HeightConverter(v.getContext());
        validator = new Validator(v.getContext());
        validator.setValidationListener(this);

        nameEdit = v.findViewById(R.id.nameEdit);
        genderText = v.findViewById(R.id.genderText);
        ageText = v.findViewById(R.id.ageText);
        heightText = v.findViewById(R.id.heightText);
        weightText = v.findViewById(R.id.weightText);
        activityText = v.findViewById(R.id.activityText);
        dietGoalText = v.findViewById(R.id.dietGoalText);
        changePhotoButton = v.findViewById(R.id.changePhotoButton);
        userImage = v.findViewById(R.id.user_image);

        //initing firebase
        fUser = FirebaseAuth.getInstance().getCurrentUser();
        // The document id is the signed-in user's uid, so a current user is needed here.
        DocumentReference docRef = db.collection("users").document(fUser.getUid());
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A screen left before the load completes shows nothing.
                if (!isAdded()) {
                    return;
                }
                // A failed load leaves savedUser null and updateUser empty and displays nothing;
                // the check in updateUserdata then stops that empty copy from replacing the stored
                // document.
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // Two separate toObject calls give two distinct objects, so edits to
                        // updateUser leave savedUser as it was loaded.
                        savedUser = document.toObject(User.class);
                        updateUser = document.toObject(User.class);
                    } else {// it's a new user
                        // The language saved locally with Paper is copied only when one has been
                        // stored.
                        String langCode = Paper.book().read("language");
                        if (langCode != null)
                            updateUser.setLanguage(langCode);
                        // "u" is the starting gender code; displayDatatoView looks it up in
                        // genderValue to pick the label.
                        updateUser.setGender("u");
                        // Paper returns "metric" when no unit system is stored, so the metric
                        // units are the default. The units set here already match the system, so
                        // displayDatatoView has no heights or weights to convert for a new user.
                        if (Paper.book().read("measurement", "metric").equals("metric")) {
                            updateUser.setMeasurement("metric");
                            updateUser.setH_measurement("cm");
                            updateUser.setW_measurement("kg");
                        } else {
                            updateUser.setMeasurement("imperial");
                            updateUser.setH_measurement("ft");
                            updateUser.setW_measurement("lb");
                        }
                    }
                    // Runs only after a successful load, with updateUser already filled.
                    displayDatatoView();
                }
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke copies the whole text, so clearing the field stores an empty
                // name; updateUserdata then skips the Auth display-name update.
                updateUser.setName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        genderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf returns -1 when the stored gender is not among the codes, which leaves
                // no item checked in the list.
                showSingleSelectionDialog(v.getContext(), "gender", getString(R.string.text_select_gender), genderString, genderValue, genderText, Arrays.asList(genderValue).indexOf(updateUser.getGender()));
            }
        });
        ageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Age is set by choosing a birth date, not by typing a number.
                showDatePickerDialog(v.getContext(), ageText);
            }
        });
        heightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputNumberDialog(v.getContext(), "height", heightText);
            }
        });
        weightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputNumberDialog(v.getContext(), "weight", weightText);
            }
        });
        activityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.valueOf turns the stored Integer into text so it can match the code
                // strings; a null level becomes "null", which matches no code and gives -1.
                showSingleSelectionDialog(v.getContext(), "activity", getString(R.string.text_select_activity_level), activityString, activityValue, activityText, Arrays.asList(activityValue).indexOf(String.valueOf(updateUser.getDaily_exercise_level())));
            }
        });
        dietGoalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSingleSelectionDialog(v.getContext(), "diet_goal", getString(R.string.text_diet_goal), dietGoalString, dietGoalValue, dietGoalText, Arrays.asList(dietGoalValue).indexOf(String.valueOf(updateUser.getDiet_goal())));
            }
        });
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a photo is left to the host through the listener.
                mListener.onSearchPhoto()
                ;}
        });
        return v;
    }

    /**
     * Fills the parallel label and code arrays from resources; the selection dialogs and
     * displayDatatoView index into them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        genderString = this.getResources().getStringArray(R.array.gender_array);
        genderValue = this.getResources().getStringArray(R.array.gender_value_array);
        activityString = this.getResources().getStringArray(R.array.activity_array);
        activityValue = this.getResources().getStringArray(R.array.activity_value_array);
        dietGoalString = this.getResources().getStringArray(R.array.diet_goal_array);
        dietGoalValue = this.getResources().getStringArray(R.array.diet_goal_value_array);
    }

    /**
     * Starts two independent writes: the Auth display name, only when the name is non-empty, and
     * the Firestore document in a transaction. Only the transaction's result reaches the host; the
     * name update's result is only logged.
     */
    public void updateUserdata() {
        final DocumentReference docRef = db.collection("users").document(fUser.getUid());
        if(updateUser.getName() != null && !updateUser.getName().equals("")){
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(updateUser.getName()).build();
            fUser.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d("UPDATE", "UPDATE user name success");
                    }
                }
            });
        }
        // Firestore may run this function more than once when the document changes concurrently,
        // so it reads the document again each time before writing.
        db.runTransaction(new Transaction.Function<Void>() {
            @Nullable
            @Override
            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                // A stored profile that has not loaded here, as when the load failed, is not
                // replaced with the empty updateUser: the save fails instead.
                if (transaction.get(docRef).exists() && savedUser == null) {
                    // Throwing inside the function fails the transaction task, which then reaches
                    // the failure listener and onFailUpdate.
                    throw new IllegalStateException("The profile has not loaded");
                }
                // set without merge options replaces the whole document with the fields of
                // updateUser.
                transaction.set(docRef, updateUser);

                // Success
                return null;
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            // The host receives the same updateUser object that was written.
            @Override
            public void onSuccess(Void aVoid) {
                // A screen left before the save completes has no host to tell.
                if (mListener != null) {
                    mListener.onSuccessUpdate(updateUser);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            // Any failure, including the not-loaded check above, is reported without the
            // exception.
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mListener != null) {
                    mListener.onFailUpdate();
                }
            }
        });
    }

    /**
     * Changes only the Auth profile's photo URI; the Firestore document and userImage are not
     * touched here.
     */
    public void updateUserPhoto(Uri photoUrl) {
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setPhotoUri(photoUrl).build();
        fUser.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("UPDATE", "UPDATE user photo success");
                }
            }
        });
    }

    /**
     * Converts the stored height and weight from their recorded units into the current unit
     * system, then shows every non-null field. Each conversion passes the recorded unit, the
     * target unit and the value to the converter and stores the result back in updateUser.
     */
    private void displayDatatoView() {
        if (Paper.book().read("measurement", "metric").equals("metric")) {
            if(updateUser.getHeight()!=null )
                updateUser.setHeight(heightConverter.Convert(updateUser.getH_measurement(), "cm", updateUser.getHeight()));
            if(updateUser.getWeight() !=null)
                updateUser.setWeight(weightConverter.Convert(updateUser.getW_measurement(), "kg", updateUser.getWeight()));
            // The unit labels are replaced only after both conversions, because the conversions
            // read the old labels as their source units.
            updateUser.setH_measurement(getString(R.string.lengthunitcm));
            updateUser.setW_measurement(getString(R.string.weightunitkg));
        } else {
            if(updateUser.getHeight() !=null)
                updateUser.setHeight(heightConverter.Convert(updateUser.getH_measurement(), "ft", updateUser.getHeight()));
            if(updateUser.getWeight() !=null)
                updateUser.setWeight(weightConverter.Convert(updateUser.getW_measurement(), "lb", updateUser.getWeight()));

            updateUser.setH_measurement(getString(R.string.lengthunitfeet));
            updateUser.setW_measurement(getString(R.string.weightunitlb));
        }
        //displayname
        nameEdit.setText(updateUser.getName());
        if(updateUser.getGender()!=null)
            genderText.setText(genderString[Arrays.asList(genderValue).indexOf(updateUser.getGender().toLowerCase())]);
        if(updateUser.getAge()!=null)
            ageText.setText(String.valueOf(updateUser.getAge()));

        if(updateUser.getHeight() !=null)
            heightText.setText(getString(R.string.text_number_with_measurement, prettyPrint(updateUser.getHeight()), updateUser.getH_measurement()));
        if(updateUser.getWeight() !=null)
            weightText.setText(getString(R.string.text_number_with_measurement, prettyPrint(updateUser.getWeight()), updateUser.getW_measurement()));
        if(updateUser.getDaily_exercise_level()!=null)
            activityText.setText(activityString[Arrays.asList(activityValue).indexOf(String.valueOf(updateUser.getDaily_exercise_level()))]);
        if(updateUser.getDiet_goal() !=null)
            dietGoalText.setText(dietGoalString[Arrays.asList(dietGoalValue).indexOf(String.valueOf(updateUser.getDiet_goal()))]);
        //displayphoto
        if (fUser.getPhotoUrl() != null)
            userImage.setImageURI(fUser.getPhotoUrl());
    }

    /**
     * Builds a non-cancelable single-choice list, so picking an item is the only way to close it.
     * The pick sets the field's label and stores the matching code in updateUser by type; activity
     * and diet goal codes are parsed to Integer.
     */
    private void showSingleSelectionDialog(Context context, final String type, String title, final String[] items, final String[]  codes, final TextView textView, int preSelectedItem) {
        new MaterialAlertDialogBuilder(context,R.style.AppTheme_AlertDialog)
                .setCancelable(false)
                .setTitle(title)
                .setSingleChoiceItems(items, preSelectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        textView.setText(items[i]);

                        switch (type) {
                            case "gender":
                                updateUser.setGender(codes[i]);
                                break;
                            case "activity":
                                updateUser.setDaily_exercise_level(Integer.valueOf(codes[i]));
                                break;
                            case "diet_goal":
                                updateUser.setDiet_goal(Integer.valueOf(codes[i]));
                                break;
                        }

                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Asks for a number in a dialog whose unit label and starting value depend on type. Invalid
     * input is rejected without closing the dialog.
     */
    private void showInputNumberDialog(Context context, final String type, final TextView textView) {

        View view = getLayoutInflater().inflate(R.layout.dialog_usermeasurement, null);
        final TextView measurementText = view.findViewById(R.id.w_measurement);
        final TextInputEditText amountText = view.findViewById(R.id.amount);

        // Cleared first so a field with no stored value opens empty.
        amountText.setText("");

        switch (type) {
            case "age":
                // Age has no unit, so a single space fills the label.
                measurementText.setText(" ");
                if(updateUser.getAge() !=null)
                    amountText.setText(String.valueOf(updateUser.getAge()));
                break;
            case "weight":
                measurementText.setText(updateUser.getW_measurement());
                if(updateUser.getWeight() !=null)
                    amountText.setText(prettyPrint(updateUser.getWeight()));
                break;
            case "height":
                measurementText.setText(updateUser.getH_measurement());
                if(updateUser.getHeight() !=null){
                    amountText.setText(prettyPrint(updateUser.getHeight()));
                }
                break;
        }
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AppTheme_AlertDialog);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.text_set_value));
        // The buttons get no listeners here; a positive listener given to the builder would close
        // the dialog on every tap, valid or not.
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog alertDialog = builder.create();
        // getButton returns a button only after the dialog is shown, so the positive button's
        // click handler is replaced in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button dialogButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Input without a digit, blank or a lone decimal point, changes nothing
                        // and leaves the dialog open. Only a number is stored, shown and then
                        // dismissed.
                        if (amountText.getText().toString().matches(".*\\d.*")) {

                            // For a weight of "72.46", updateUser keeps 72.46, and the field shows
                            // prettyPrint's "72.5" followed by the unit label.
                            switch (type) {
                                case "age":
                                    updateUser.setAge(Integer.valueOf(amountText.getText().toString()));
                                    textView.setText(String.valueOf(updateUser.getAge()));
                                    break;
                                case "weight":
                                    updateUser.setWeight(Double.valueOf(amountText.getText().toString()));
                                    textView.setText(getString(R.string.text_number_with_measurement, prettyPrint(updateUser.getWeight()), updateUser.getW_measurement()));
                                    break;
                                case "height":
                                    updateUser.setHeight(Double.valueOf(amountText.getText().toString()));
                                    textView.setText(getString(R.string.text_number_with_measurement, prettyPrint(updateUser.getHeight()), updateUser.getH_measurement()));
                                    break;
                            }
                            // Dismissal happens only after a value is stored.
                            dialogInterface.dismiss();
                        }
                    }
                });

            }
        });
        alertDialog.show();
    }

    /**
     * Rounds to one decimal and drops a trailing ".0". For example, 170.0 gives "170", and 5.75
     * becomes 57.5, rounds to 58, and gives "5.8".
     */
    public static String prettyPrint(double d) {
        // round to 1 decimal place
        final double TEN = 10.0d;
        // Math.round rounds halves upward, then dividing by 10.0 brings back one decimal place.
        d = Math.round(d * TEN) / TEN;

        // The cast keeps only the whole part, so the equality holds just for whole numbers. Those
        // print through %d without a decimal point; the rest use Double.toString, which gives, for
        // example, "1.23456789E7" for 12345678.9.
        long l = (long) d;
        if (d == l) {
            return String.format("%d", l);
        } else
            return String.format("%s", d);
    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

    }

    /**
     * Opens a date picker on the stored birth date only when both a birth date and an age are
     * stored; otherwise it opens on today. Calendar and DatePickerDialog both count months from 0,
     * so the values pass through unchanged.
     */
    private void showDatePickerDialog(Context context, TextView textView) {

        Calendar mcurrentTime = Calendar.getInstance();
        if(updateUser.getBirth_date() !=null && updateUser.getAge() != null) mcurrentTime.setTime(updateUser.getBirth_date());
        mYear = mcurrentTime.get(Calendar.YEAR);
        mMonth = mcurrentTime.get(Calendar.MONTH);
        mDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);
        // Launch Date Picker Dialog

        DatePickerDialog dpd = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Compute the age from the selected birth date
                        Calendar today = Calendar.getInstance();
                        // Builds the birth date at midnight local time from the picker's 0-based
                        // month.
                        Calendar dob = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        // The year difference is one too high when this year's birthday has not
                        // come yet. For example, if today is the 5th of month index 2 and the
                        // birth day is the 6th of the same month, one year is taken off.
                        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

                        if (dob.get(Calendar.MONTH) > today.get(Calendar.MONTH)
                                || (dob.get(Calendar.MONTH) == today.get(Calendar.MONTH) && dob.get(Calendar.DATE) > today.get(Calendar.DATE))) {
                            age--;
                        }
                        // Age and birth date are stored together; the age is only recomputed when
                        // a date is picked here, never on load.
                        updateUser.setAge(age);
                        updateUser.setBirth_date(dob.getTime());
                        textView.setText(String.valueOf(age));
                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Any host without the interface stops the attach, so mListener is never null between
            // attach and detach.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that load and save callbacks finishing after detach can check it first.
        mListener = null;
    }

    /**
     * The host handles successful saves with the saved User, failed saves, and photo selection.
     */
    public interface OnFragmentInteractionListener {
        void onSuccessUpdate(User u);

        void onFailUpdate();

        void onSearchPhoto();
    }
}
