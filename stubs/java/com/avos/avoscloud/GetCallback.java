// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.GetCallback; called on the main
// thread.
package com.avos.avoscloud;

public abstract class GetCallback<T> {
    public abstract void done(T object, AVException e);
}
