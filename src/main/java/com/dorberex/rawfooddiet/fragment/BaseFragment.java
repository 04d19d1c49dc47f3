package com.dorberex.rawfooddiet.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.users.User;

import io.paperdb.Paper;

/**
 * What the list and profile fragments share: the store, the storage root, the stored language
 * ("en" when none is stored) and the user they show.
 */
public class BaseFragment extends Fragment {

    FirebaseFirestore db = FirebaseFirestore.getInstance();
    StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    String language = "en";
    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Paper.book().read("language", "en");
    }

    /**
     * Tells the user that this screen needs a signed-in account.
     */
    public void onNotLogin() {
        Toast.makeText(getContext(), R.string.text_sign_in_required, Toast.LENGTH_LONG).show();
    }
}
