/*
 * Maps HTTP 404 to the common server error string resource for its template in ApiEndpointMap.
 */
package jp.mivinia.common;

import java.util.HashMap;

import jp.mivinia.R;

/**
 * Error map for "mobile/users/%s/food_type.json?view_code=%s" URL.
 */
final class UserFoodTypeErrorMap extends HashMap {
    UserFoodTypeErrorMap(final ApiEndpointMap endpointMap) {
        super();
        put(404, R.string.error_message_server_common);
    }
}
