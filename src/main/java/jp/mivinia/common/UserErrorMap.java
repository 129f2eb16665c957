/*
 * Maps both 404 and 422 responses to the common server error string for its ApiEndpointMap
 * template.
 */
package jp.mivinia.common;

import java.util.HashMap;

import jp.mivinia.R;

/**
 * Error map for "mobile/users/%s.json" URL.
 */
final class UserErrorMap extends HashMap {
    UserErrorMap(final ApiEndpointMap endpointMap) {
        super();
        put(404, R.string.error_message_server_common);
        put(422, R.string.error_message_server_common);
    }
}
