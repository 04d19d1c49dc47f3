package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.coach.Coach;

import io.paperdb.Paper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HealthCoachDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HealthCoachDetailFragment extends Fragment {

    private Context mContext;
    FirebaseUser user;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    StorageReference  storageRef = firebaseStorage.getReference();

    /**
     * Fallback locale. onCreate overwrites it from Paper and falls back to "en" when nothing is
     * stored.
     */
    String language = "en";

    private TextView titleText, descriptionText;
    private Button inquiryBtn;

    private String coachId;
    private Coach coach;
    private OnHealthCoachDetailFragmentListener mListener;

    public HealthCoachDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HealthCoachDetailFragment.
     */
    public static HealthCoachDetailFragment newInstance() {
        HealthCoachDetailFragment fragment = new HealthCoachDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // newInstance sets no arguments, so coachId and coach stay null unless the caller
            // supplies a Bundle with "id" and "coach".
            coachId = getArguments().getString("id");
            coach = new Gson().fromJson(getArguments().getString("coach"), Coach.class);
        }
        // Paper returns null for a missing key, which the check below handles.
        language = Paper.book().read("language");

        if (language == null) {
            language = "en";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_health_coach_detail, container, false);
        // Requires a non-null container, because the context is taken from it.
        mContext = container.getContext();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user = FirebaseAuth.getInstance().getCurrentUser();
        titleText = view.findViewById(R.id.title);
        descriptionText = view.findViewById(R.id.description);
        inquiryBtn = view.findViewById(R.id.inquiryBtn);

        // coach must have come from the "coach" argument; nothing here loads it from Firestore.
        titleText.setText(coach.getName());
        descriptionText.setText(coach.getDescription());


        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is set in onAttach and never cleared in this class, so it is non-null
                // once the fragment is attached.
                mListener.onClickInquiry();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHealthCoachDetailFragmentListener) {
            mListener = (OnHealthCoachDetailFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHealthCoachDetailFragmentListener");
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnHealthCoachDetailFragmentListener {
        void onClickInquiry();
    }
}
