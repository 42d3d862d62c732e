// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth): phone sign-in succeeds only
// with the code PhoneAuthProvider sent for the credential's verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sent == null || !sent.equals(credential.smsCode))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
