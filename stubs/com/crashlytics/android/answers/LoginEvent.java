// Stand-in for Crashlytics Answers' LoginEvent: takes its attributes and keeps none.
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
