// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.UpdatePasswordCallback; called on
// the main thread, e is null on success.
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    public abstract void done(AVException e);
}
