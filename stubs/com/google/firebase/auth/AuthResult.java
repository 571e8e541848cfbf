// Stand-in for AuthResult of Firebase Authentication (firebase-auth), which no package registry
// reachable here serves. This app only names it as the result type of a sign-in Task.
package com.google.firebase.auth;

public interface AuthResult {
}
