/*
 * Parses the JSON text of one quiz question into a QuizQuestion. It holds the question text,
 * explanation, two choices, the answer number, an image URL and the id of the next question. The
 * integer fields pass through optIntOrNull and then CommonUtils.toIntOrZero so they can be stored
 * as primitive ints. Null or unparsable text gives null.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.optIntOrNull;
import static jp.mivinia.common.CommonUtils.optStringOrNull;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;

/**
 * クイズの問題を保持します。
 * 
 */
public final class QuizQuestion {
    /**
     * 問題ID
     */
    public String id;

    /**
     * 位置
     */
    public int position;

    /**
     * クイズ文章
     */
    public String question;

    /**
     * 解説文章
     */
    public String explanation;

    /**
     * 選択肢1
     */
    public String choice1;

    /**
     * 選択肢2
     */
    public String choice2;

    /**
     * 解答
     */
    public int answer;

    /**
     * 画像URL
     */
    public String imageUrl;

    /**
     * 次の問題ID
     */
    public String nextId;

    public static QuizQuestion fromJson(final String jsonString) {
        LogUtil.logTrace();
        // A null string returns null before any parsing is tried.
        if (jsonString == null) {
            LogUtil.logWarn("json string is null.");
            return null;
        }
        JSONObject json;
        try {
            // A parse failure is logged and returns null, the same result as a null string.
            json = new JSONObject(jsonString);
        } catch (final JSONException ex) {
            LogUtil.logWarn("json object parse error.");
            return null;
        }

        QuizQuestion question = new QuizQuestion();
        question.id = optStringOrNull(json, "id");
        // position and answer are primitive ints, so the possibly null result of optIntOrNull goes
        // through toIntOrZero first.
        question.position = CommonUtils.toIntOrZero(optIntOrNull(json, "position"));
        question.question = optStringOrNull(json, "question");
        question.explanation = optStringOrNull(json, "explanation");
        // Only two choices are read, from the keys quiz_choice_1 and quiz_choice_2.
        question.choice1 = optStringOrNull(json, "quiz_choice_1");
        question.choice2 = optStringOrNull(json, "quiz_choice_2");
        question.answer = CommonUtils.toIntOrZero(optIntOrNull(json, "quiz_answer"));
        question.imageUrl = optStringOrNull(json, "image_url");
        question.nextId = optStringOrNull(json, "next_id");

        return question;
    }
}
