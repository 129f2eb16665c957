/*
 * Receives selection results: the finish flag and the item strings parsed from the selectitem
 * payload.
 */
package com.velnelio.expo2015.diversity;

import java.util.ArrayList;

public interface SelectionListener {
    void onItemsSelected(boolean isFinish, ArrayList items);
}
