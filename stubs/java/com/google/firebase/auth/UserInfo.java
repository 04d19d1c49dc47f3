// Stand-in for Firebase Auth's UserInfo: one sign-in provider's view of the account.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();
}
