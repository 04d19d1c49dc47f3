// Stand-in for Firebase Auth's FirebaseUser: the local account, its name and photo.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/**
 * Profile changes apply at once with an already finished task; Firebase Auth asks its server
 * first.
 */
public class FirebaseUser implements UserInfo {
    private final String uid;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The local account is its own and only provider. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) displayName = request.displayName;
        if (request.photoUri != null) photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }
}
