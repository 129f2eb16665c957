/*
 * Stand-in for the quiz, recipe and theater recommendation endpoints of the app's web API
 * (app-server.example and api.service.example): the quiz catalogue, each recipe's question and
 * answer, the recipes a user has unlocked, each recipe's detail and the food type the live theater
 * recommends to a user, from data/quiz.json. Answering a recipe's quiz (its answer.json) unlocks
 * that recipe for the user who asked, kept with the user in ApiServer.users; the recommendation
 * follows the recipes the user has unlocked.
 */
package stubs;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QuizRoutes {
    private QuizRoutes() {
    }

    static void register(ApiServer s) {
        JSONObject data = load("quiz.json");
        s.route("GET", "/mobile/quizzes\\.json", (p, q, b) -> catalogue(data));
        s.route("GET", "/mobile/recipes/(\\w+)/quiz\\.json", (p, q, b) -> question(data, p.group(1)));
        s.route("GET", "/mobile/recipes/(\\w+)/answer\\.json", (p, q, b) -> answer(s, data, p.group(1), q));
        s.route("GET", "/mobile/recipes/(\\w+)\\.json", (p, q, b) -> recipe(data, p.group(1)));
        s.route("GET", "/mobile/users/([^/]+)/recipes\\.json", (p, q, b) -> unlocked(s, data, p.group(1)));
        s.route("GET", "/mobile/users/([^/]+)/food_type\\.json", (p, q, b) -> foodType(s, data, p.group(1)));
        s.route("GET", "/images/(quiz|recipes|food_types)/\\1-([\\w-]+)\\.png",
                (p, q, b) -> ApiServer.placeholderImage(p.group(2)));
    }

    /** A data file of the stand-in, read once when the routes are registered. */
    static JSONObject load(String name) {
        try {
            return ApiServer.load(name);
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException("stand-in data " + name, e);
        }
    }

    /** The URL of one of this stand-in's pictures (the app caches them by file name: each is unique). */
    static String image(String kind, String name) {
        return "http://images.example/images/" + kind + "/" + kind + "-" + name + ".png";
    }

    /** The first recipe of each food type, keyed by the food type's number. */
    private static JSONObject catalogue(JSONObject data) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray types = data.getJSONArray("food_types");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            out.put(type.getString("id"), type.getJSONArray("recipes").getString(0));
        }
        return out;
    }

    /** The food type whose quiz series holds the recipe, or null. */
    static JSONObject foodTypeOf(JSONObject data, String recipeId) throws JSONException {
        JSONArray types = data.getJSONArray("food_types");
        for (int i = 0; i < types.length(); i++) {
            JSONArray recipes = types.getJSONObject(i).getJSONArray("recipes");
            for (int j = 0; j < recipes.length(); j++) {
                if (recipes.getString(j).equals(recipeId)) {
                    return types.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** A recipe's question: its place in its food type's series and the recipe after it. */
    private static JSONObject question(JSONObject data, String id) throws JSONException {
        JSONObject recipe = data.getJSONObject("recipes").optJSONObject(id);
        JSONObject type = foodTypeOf(data, id);
        if (recipe == null || type == null) {
            return null;
        }
        JSONArray series = type.getJSONArray("recipes");
        int index = 0;
        while (!series.getString(index).equals(id)) {
            index++;
        }
        JSONObject quiz = recipe.getJSONObject("quiz");
        return new JSONObject()
                .put("id", id)
                .put("position", index + 1)
                .put("question", quiz.getString("question"))
                .put("explanation", quiz.getString("explanation"))
                .put("quiz_choice_1", quiz.getJSONArray("choices").getString(0))
                .put("quiz_choice_2", quiz.getJSONArray("choices").getString(1))
                .put("quiz_answer", quiz.getInt("answer"))
                .put("image_url", image("quiz", id))
                .put("next_id", index + 1 < series.length() ? series.getString(index + 1) : JSONObject.NULL);
    }

    /** The answer to a recipe's question; asking for it unlocks the recipe for the user. */
    private static Object answer(ApiServer s, JSONObject data, String id, Map<String, String> query)
            throws JSONException {
        JSONObject user = s.users.get(query.get("user_code"));
        if (user == null) {
            return new ApiServer.Reply(404, new JSONObject().put("error", "no such user"));
        }
        JSONObject answer = question(data, id);
        if (answer == null) {
            return null;
        }
        if (!user.has("recipes")) {
            user.put("recipes", new JSONArray());
        }
        JSONArray recipes = user.getJSONArray("recipes");
        boolean known = false;
        for (int i = 0; i < recipes.length(); i++) {
            known |= recipes.getString(i).equals(id);
        }
        if (!known) {
            recipes.put(id);
        }
        return answer;
    }

    /** The recipes the user has unlocked, in the order they were unlocked. */
    private static Object unlocked(ApiServer s, JSONObject data, String userCode) throws JSONException {
        JSONObject user = s.users.get(userCode);
        if (user == null) {
            return new ApiServer.Reply(404, new JSONObject().put("error", "no such user"));
        }
        JSONArray out = new JSONArray();
        JSONArray recipes = user.optJSONArray("recipes");
        for (int i = 0; recipes != null && i < recipes.length(); i++) {
            String id = recipes.getString(i);
            JSONObject recipe = data.getJSONObject("recipes").getJSONObject(id);
            out.put(new JSONObject().put("id", id).put("name", recipe.getString("name"))
                    .put("description", recipe.getString("description")).put("image_url", image("recipes", id)));
        }
        return out;
    }

    /** One recipe with its ingredients and one entry per step. */
    private static JSONObject recipe(JSONObject data, String id) throws JSONException {
        JSONObject recipe = data.getJSONObject("recipes").optJSONObject(id);
        if (recipe == null) {
            return null;
        }
        JSONArray steps = new JSONArray();
        JSONArray texts = recipe.getJSONArray("steps");
        for (int i = 0; i < texts.length(); i++) {
            steps.put(new JSONObject().put("id", id + "-" + (i + 1)).put("position_name", "Step " + (i + 1))
                    .put("description", texts.getString(i)).put("image_url", image("recipes", id + "-" + (i + 1))));
        }
        return new JSONObject()
                .put("id", id)
                .put("name", recipe.getString("name"))
                .put("description", recipe.getString("description"))
                .put("ingredient", recipe.getString("ingredient"))
                .put("servings", recipe.getString("servings"))
                .put("image_url", image("recipes", id))
                .put("recipe_details", steps);
    }

    /**
     * The food type the theater recommends: the one of which the user has unlocked the most recipes
     * (the first in the data on a tie, or when none is unlocked yet).
     */
    private static Object foodType(ApiServer s, JSONObject data, String userCode) throws JSONException {
        JSONObject user = s.users.get(userCode);
        if (user == null) {
            return new ApiServer.Reply(404, new JSONObject().put("error", "no such user"));
        }
        JSONArray types = data.getJSONArray("food_types");
        JSONArray unlocked = user.optJSONArray("recipes");
        JSONObject best = types.getJSONObject(0);
        int bestCount = 0;
        for (int i = 0; i < types.length(); i++) {
            int count = 0;
            for (int j = 0; unlocked != null && j < unlocked.length(); j++) {
                count += foodTypeOf(data, unlocked.getString(j)) == types.getJSONObject(i) ? 1 : 0;
            }
            if (count > bestCount) {
                best = types.getJSONObject(i);
                bestCount = count;
            }
        }
        return new JSONObject().put("id", best.getString("id")).put("name", best.getString("name"))
                .put("description", best.getString("description"))
                .put("image_url", image("food_types", best.getString("id")));
    }
}
