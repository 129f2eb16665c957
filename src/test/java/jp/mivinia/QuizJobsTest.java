/*
 * Drives the app's quiz screens under Robolectric, starting from the top screen: the quiz top is
 * reached by a sound trigger or the top list, a food button opens its first question, a choice
 * leads to the answer screen, and answering unlocks a recipe. The unlock is checked in three
 * places: the settings flag, the user record on the test server, and the quiz top's recipe row.
 * chooseFood and answer confirm that a screen is shown and its text is loaded before the tests
 * read it. openAnswer reaches an answer screen directly by recipe id. The last test seeds unlocked
 * recipes and walks the archive to a recipe's steps.
 */
package jp.mivinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.mivinia.archive.ArchiveTopFragment;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.quiz.QuizAnswerFragment;
import jp.mivinia.quiz.QuizFragment;
import jp.mivinia.quiz.QuizTopFragment;
import jp.mivinia.quiz.RecipeFragment;
import jp.mivinia.quiz.RecipeListFragment;

/** The quiz and the recipes it unlocks. */
@RunWith(AppTestRunner.class)
public class QuizJobsTest extends TopScreenJobs {
    /** Touches a food button of the quiz top, which opens the first question of its food type. */
    private void chooseFood(int button) {
        // The question text is loaded asynchronously, so the caller checks the fragment and waits
        // for the text before reading any question field.
        touch(button);
        shows(QuizFragment.class);
        loaded(R.id.textQuiz);
    }

    /** Chooses an answer of the question shown and goes on to its answer. */
    private void answer(int choice) {
        // The chosen answer must be tapped before the answer layout. Otherwise there is no choice
        // for the answer screen to explain.
        tap(choice);
        tap(R.id.layout_answer);
        shows(QuizAnswerFragment.class);
        loaded(R.id.textExplain);
    }

    @Test
    public void quizTopFromItsSoundTrigger() {
        startTop();
        // The trigger opens the quiz top without going through the top list. The view code checked
        // next is the one the trigger leaves in UserIdStore.
        trigger("TRIGGER0001");
        shows(QuizTopFragment.class);
        assertEquals("A07-Y", UserIdStore.getViewCode());
        for (int id : new int[] {R.id.btn_image_rice, R.id.btn_image_meat, R.id.btn_image_fish, R.id.btn_image_vegetable}) {
            assertTrue(visible(id));
        }
        // The highlight follows the focus: rice first, meat two seconds later.
        assertTrue(view(R.id.btn_image_rice).isFocused());
        // Advancing the main looper's clock by two seconds runs the posted focus change without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(view(R.id.btn_image_meat).isFocused());
        assertTrue(visible(R.id.bg_image_meat));
        // Only the focused button shows its background, so rice's background hides once meat takes
        // the focus.
        assertFalse(visible(R.id.bg_image_rice));
        // No recipe is unlocked yet: the recipe row is grey, without its arrow.
        assertEquals(app().getResources().getColor(R.color.menu_text_desabled),
                ((TextView) view(R.id.textTitle)).getCurrentTextColor());
        // Grey text and no arrow together mean no recipe is unlocked yet.
        assertFalse(visible(R.id.imageArrow));
        tap(R.id.tutorial_layout);
        // The tutorial row opens a dialog. Its message is read from Robolectric's latest alert
        // dialog.
        assertEquals(app().getString(R.string.message_quiz_tutorial),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void questionShowsTheChoicesAndWhetherTheChoiceIsRight() {
        startTop();
        tapRow(TopFragment.QUIZ);
        shows(QuizTopFragment.class);
        chooseFood(R.id.btn_image_vegetable);
        assertEquals("Q1", text(R.id.question_number));
        assertEquals("What is ground for goma-ae dressing?", text(R.id.textQuiz));
        assertEquals("Peanuts", text(R.id.textAnswer1));
        assertEquals("Sesame seeds", text(R.id.textAnswer2));
        // The question icon follows the food chosen; vegetable gives the vegetable icon.
        assertEquals(R.drawable.quiz_qaicon_vege, image(R.id.imageQuestion));
        tap(R.id.layoutAnswer1);
        assertEquals(R.drawable.a24_2_01, image(R.id.imageAnswer));
        // The choice not taken is dimmed to alpha 0.6, compared within 0.01.
        assertEquals(0.6f, view(R.id.layoutAnswer2).getAlpha(), 0.01f);
        assertTrue(visible(R.id.imageNext));
        // Back leaves the question for the quiz top; the rice question is answered rightly.
        back();
        shows(QuizTopFragment.class);
        chooseFood(R.id.btn_image_rice);
        tap(R.id.layoutAnswer1);
        assertEquals(R.drawable.a24_1_01, image(R.id.imageAnswer));
    }

    @Test
    public void answerShowsTheExplanationAndLeadsBackToTheQuizTop() {
        startTop();
        tapRow(TopFragment.QUIZ);
        shows(QuizTopFragment.class);
        chooseFood(R.id.btn_image_rice);
        answer(R.id.layoutAnswer2);
        // The answer number matches the question number, so the first rice question gives A1.
        assertEquals("A1", text(R.id.answer_number));
        assertEquals("Salted plum", text(R.id.textAnswer));
        assertTrue(text(R.id.textExplain).startsWith("Umeboshi, a salted and dried plum"));
        tap(R.id.layoutQuit);
        shows(QuizTopFragment.class);

        chooseFood(R.id.btn_image_rice);
        answer(R.id.layoutAnswer1);
        // The activity's back and the test's back are both needed to leave the answer screen for
        // the quiz top.
        top.onBackPressed();
        back();
        shows(QuizTopFragment.class);

        chooseFood(R.id.btn_image_rice);
        answer(R.id.layoutAnswer1);
        // The recipe row of the answer screen opens that quiz's recipe: Onigiri for the first rice
        // quiz.
        tap(R.id.layoutRecipe);
        shows(RecipeFragment.class);
        assertEquals("Onigiri", loaded(R.id.text_recipe_name));
    }

    @Test
    public void answeringAQuizUnlocksItsRecipe() throws Exception {
        startTop();
        tapRow(TopFragment.QUIZ);
        shows(QuizTopFragment.class);
        assertFalse(ApplicationSettings.isRecipeFetched(app()));
        // With nothing unlocked, tapping the recipe row leaves the quiz top in place.
        tap(R.id.layoutRecipe);
        shows(QuizTopFragment.class);

        chooseFood(R.id.btn_image_fish);
        answer(R.id.layoutAnswer2);
        assertTrue(ApplicationSettings.isRecipeFetched(app()));
        // Answering the fish quiz stores recipe "301" on the server's user record.
        assertEquals("[\"301\"]", server.users.get(USER).getJSONArray("recipes").toString());
        tap(R.id.layoutQuit);
        shows(QuizTopFragment.class);
        // Once a recipe is unlocked, the row turns white and shows its arrow, and tapping it opens
        // the list.
        assertEquals(Color.WHITE, ((TextView) view(R.id.textTitle)).getCurrentTextColor());
        assertTrue(visible(R.id.imageArrow));
        tap(R.id.layoutRecipe);
        shows(RecipeListFragment.class);
        tapEntry(0);
        assertEquals("Salmon shioyaki", loaded(R.id.text_recipe_name));
    }

    /** The answer screen of a recipe's quiz, as the question screen opens it. */
    private void openAnswer(String recipeId) {
        // The answer screen is put in place of the current fragment and kept on the back stack, as
        // if a question had led to it. settle() then lets the pending transaction run.
        top.getFragmentManager().beginTransaction()
                .replace(R.id.fragment, QuizAnswerFragment.newInstance(recipeId, 1, null, null))
                .addToBackStack(null).commit();
        settle();
        shows(QuizAnswerFragment.class);
        loaded(R.id.textExplain);
    }

    @Test
    public void nextQuizOnlyBeforeTheFourthAndWhileThereIsANextOne() {
        startTop();
        tapRow(TopFragment.QUIZ);
        shows(QuizTopFragment.class);
        // Rice has five quizzes: the third offers the next one, the fourth does not.
        openAnswer("103");
        assertEquals("A3", text(R.id.answer_number));
        assertTrue(visible(R.id.layoutNext));
        openAnswer("104");
        assertEquals("A4", text(R.id.answer_number));
        assertFalse(visible(R.id.layoutNext));
        // Meat has two: the second has no next one.
        openAnswer("202");
        assertEquals("A2", text(R.id.answer_number));
        assertFalse(visible(R.id.layoutNext));
        // Next opens the following quiz of the same food.
        openAnswer("101");
        // Next replaces the answer with the following question of the same food, so answer 101
        // leads to question Q2.
        tap(R.id.layoutNext);
        shows(QuizFragment.class);
        assertEquals("What liquid gives takikomi gohan its savoury taste?", loaded(R.id.textQuiz));
        assertEquals("Q2", text(R.id.question_number));
    }

    @Test
    public void recipeListFromTheArchiveAndARecipeWithItsSteps() throws Exception {
        // What answering the rice and meat quizzes left.
        server.users.get(USER).put("recipes", new JSONArray().put("101").put("201"));
        // Both the server's list and the local flag are set before the top screen starts, so the
        // archive finds two recipes at once.
        CommonUtil.putBoolean(app(), "is_get_recipe", true);
        startTop();
        tapRow(TopFragment.COLLECTION);
        shows(ArchiveTopFragment.class);
        // Row 4 of the archive top is the recipe list.
        tapRow(4);
        RecipeListFragment list = shows(RecipeListFragment.class);
        AbsListView rows = (AbsListView) list.getView();
        // The adapter is filled after the fetch, so the test waits for it to exist and to hold
        // both recipes.
        assertTrue(AppDriver.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        // Entry 1 is the second recipe, 201, which is Sukiyaki.
        tapEntry(1);
        shows(RecipeFragment.class);
        assertEquals("Sukiyaki", loaded(R.id.text_recipe_name));
        assertTrue(downloaded(R.id.image_recipe_main));
        assertEquals("Ingredients (serves 4)", text(R.id.text_servings));
        assertTrue(text(R.id.text_ingredient).startsWith("Beef slices 400 g"));
        assertEquals("Directions", text(R.id.text_view_directions));
        LinearLayout body = (LinearLayout) view(R.id.layout_body);
        int steps = 0;
        // Only children holding a step's details count as steps. Their number labels must run
        // "Step 1", "Step 2" and so on, in order.
        for (int i = 0; i < body.getChildCount(); i++) {
            View step = body.getChildAt(i).findViewById(R.id.text_process_details);
            if (step != null) {
                steps++;
                assertEquals("Step " + steps,
                        ((TextView) body.getChildAt(i).findViewById(R.id.text_process_number)).getText().toString());
            }
        }
        assertEquals(3, steps);
    }
}
