/*
 * Maps HTTP 404 to the common server error string resource for its template in ApiEndpointMap.
 */
package jp.mivinia.common;

import java.util.HashMap;

import jp.mivinia.R;

/**
 * Error map for "mobile/users/%s/contents/diversity.json" URL.
 */
final class UserDiversityErrorMap extends HashMap {
    UserDiversityErrorMap(final ApiEndpointMap endpointMap) {
        super();
        put(404, R.string.error_message_server_common);
    }
}
