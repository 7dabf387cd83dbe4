package com.google.firebase.iid;

/**
 * Stand-in for InstanceIdResult of firebase-iid (see FirebaseInstanceId): the result of
 * getInstanceId, which never succeeds here.
 */
public interface InstanceIdResult {
}
