/*
 * Copies an item sequence into a list, giving special forms for results of zero or one item.
 */
package app.util.collections;

import app.util.checks.Checks;
import app.util.lists.EmptyLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class IterableUtilsKt extends ListBase {

    public static final List toList(ItemSequence sequence) {
        List list = new ArrayList();
        for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            Object o = iterator.next();
            list.add(o);
        }

        // Size 0 returns the shared EMPTY list and size 1 returns an immutable singleton, so only
        // results of two or more items are a fresh ArrayList; callers must not count on modifying
        // the result.
        int size = list.size();
        if (size == 0) {
            list = EmptyLists.EMPTY;
        } else if (size == 1) {
            list = Collections.singletonList(list.get(0));
            Checks.checkNotNullValue(list, "singletonList(element)");
        }
        return list;
    }
}
