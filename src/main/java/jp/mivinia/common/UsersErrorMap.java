/*
 * Maps only 422 to the common server error string; other codes use showApiError's fallback.
 */
package jp.mivinia.common;

import java.util.HashMap;

import jp.mivinia.R;

/**
 * Error map for "mobile/users.json" URL.
 */
final class UsersErrorMap extends HashMap {
    UsersErrorMap(final ApiEndpointMap endpointMap) {
        super();
        put(422, R.string.error_message_server_common);
    }
}
