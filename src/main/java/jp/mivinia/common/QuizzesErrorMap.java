/*
 * Holds one entry, HTTP 404 to the common server error string, for its ApiEndpointMap template.
 */
package jp.mivinia.common;

import java.util.HashMap;

import jp.mivinia.R;

/**
 * Error map for "mobile/quizzes.json?user_code=%s&view_code=%s" URL.
 */
final class QuizzesErrorMap extends HashMap {
    QuizzesErrorMap(final ApiEndpointMap endpointMap) {
        super();
        put(404, R.string.error_message_server_common);
    }
}
