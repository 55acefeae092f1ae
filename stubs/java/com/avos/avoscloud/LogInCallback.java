// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.LogInCallback; called on the main
// thread.
package com.avos.avoscloud;

public abstract class LogInCallback<T> {
    public abstract void done(T user, AVException e);
}
