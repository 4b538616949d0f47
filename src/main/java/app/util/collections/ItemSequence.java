package app.util.collections;

import java.util.Iterator;

/**
 * Items that can be gone through in order.
 */
public interface ItemSequence {

    Iterator iterator();
}
