// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, its permissions and expiry times.
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final long expires;
    private final long dataAccessExpires;

    public AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions,
                       long expires, long dataAccessExpires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
        this.expires = expires;
        this.dataAccessExpires = dataAccessExpires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only stores the token in a static field, whereas the Facebook SDK also caches it and
     * announces the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public boolean isDataAccessExpired() {
        return System.currentTimeMillis() >= dataAccessExpires;
    }
}
