/*
 * Registers one status-code-to-message map per API URL template, so CommonUtils.showApiError can
 * pick an error string resource from the template a caller names and the response status code.
 * Keys are the unformatted templates with their %s and %d placeholders. A lookup matches only the
 * exact same string, so a caller must pass the template itself, not a built URL. Any template or
 * status code missing here falls back to the common server error message.
 */
package jp.mivinia.common;

import java.util.HashMap;

final class ApiEndpointMap extends HashMap {
    /**
     * Each inner map is built with this map passed in and maps Integer status codes to Integer
     * string resource ids; showApiError autoboxes the int status for the lookup and casts the id
     * back.
     */
    ApiEndpointMap() {
        put("mobile/users.json", new UsersErrorMap(this));
        put("mobile/users/%s.json", new UserErrorMap(this));
        put("mobile/users/%s/food_type.json?view_code=%s",
                new UserFoodTypeErrorMap(this));
        put("mobile/users/%s/contents/innovation.json?view_code=%s",
                new UserInnovationErrorMap(this));
        put("mobile/users/%s/contents/%s/innovation.json?view_code=%s",
                new ContentInnovationErrorMap(this));
        put("mobile/users/%s/contents/diversity.json",
                new UserDiversityErrorMap(this));
        put("mobile/users/%s/contents/summary.json?view_code=%s",
                new UserSummaryErrorMap(this));
        // ListLoadCallback reports failed responses under this exact key.
        put("mobile/users/%s/%d/contents.json?view_code=%s",
                new UserContentsByIdErrorMap(this));
        put("mobile/contents/%s.json?user_code=%s&view_code=%s",
                new ContentErrorMap(this));
        put("mobile/users/%s/contents.json", new UserContentsErrorMap(this));
        put("mobile/contents.json?user_code=%s&view_code=%s",
                new ContentsErrorMap(this));
        put("mobile/restaurants.json?user_code=%s&view_code=%s",
                new RestaurantsErrorMap(this));
        put("mobile/restaurants/%s.json?user_code=%s&view_code=%s",
                new RestaurantErrorMap(this));
        put("mobile/seasons_events.json?user_code=%s&view_code=%s",
                new SeasonsEventsErrorMap(this));
        put("mobile/seasons_events/%s.json?user_code=%s&view_code=%s",
                new SeasonsEventErrorMap(this));
        put("mobile/users/%s/recipes.json?view_code=%s",
                new UserRecipesErrorMap(this));
        put("mobile/recipes/%s.json?user_code=%s&view_code=%s",
                new RecipeErrorMap(this));
        put("mobile/contents/search.json?user_code=%s&view_code=%s",
                new ContentSearchErrorMap(this));
        put("mobile/quizzes.json?user_code=%s&view_code=%s",
                new QuizzesErrorMap(this));
        put("mobile/recipes/%s/quiz.json?user_code=%s&view_code=%s",
                new RecipeQuizErrorMap(this));
        put("mobile/recipes/%s/answer.json?user_code=%s&view_code=%s",
                new RecipeAnswerErrorMap(this));
    }
}
