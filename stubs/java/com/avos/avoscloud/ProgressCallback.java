// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.ProgressCallback; called on the
// main thread with the share of the upload written so far, 0 to 100.
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
