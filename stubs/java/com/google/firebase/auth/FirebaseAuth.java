// Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: one local account whose uid
// and name stub-settings.properties gives, signed in at start; signOut and signIn switch it.
package com.google.firebase.auth;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
            instance.signIn();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Signs the local account in again. */
    public FirebaseUser signIn() {
        Properties settings = new Properties();
        try (InputStream in = FirebaseAuth.class.getResourceAsStream("/stub-settings.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        currentUser = new FirebaseUser(settings.getProperty("auth.uid"), settings.getProperty("auth.name"));
        return currentUser;
    }
}
