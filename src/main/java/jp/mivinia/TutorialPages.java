/*
 * Builds the fixed list of tutorial pages once, when the class is loaded. The pages are kept both
 * in order and indexed by page ID.
 */
package jp.mivinia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * もっと案内画面のページ一覧
 *
 */
public final class TutorialPages {
    public static List pages;
    public static Map pagesById;
    static {
        pages = new ArrayList();
        pagesById = new HashMap();
        addPage(new TutorialPage(1, R.drawable.a11_1, R.string.tutorial_title1, R.string.tutorial_1));
        addPage(new TutorialPage(2, R.drawable.a11_2, R.string.tutorial_title2, R.string.tutorial_2));
        // The page IDs are 1, 2 and 5, so pagesById has no keys 3 or 4. The third page is at list
        // index 2 but has ID 5.
        addPage(new TutorialPage(5, R.drawable.a11_3, R.string.tutorial_title3, R.string.tutorial_3));
    }

    private static void addPage(final TutorialPage page) {
        pages.add(page);
        // The int ID is boxed to an Integer key. A duplicate ID would replace the map entry but
        // still add a second list entry.
        pagesById.put(page.id, page);
    }

}
