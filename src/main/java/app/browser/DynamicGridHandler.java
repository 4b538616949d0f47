/*
 * A grid change listener that stores the list given at construction. Its callback stays null until
 * a caller assigns it.
 */
package app.browser;

import app.common.ItemCallback;

import com.soltatro.camperff.dynamicgrid.DynamicGridView;

import java.util.List;

public final class DynamicGridHandler implements DynamicGridView.OnGridChangeListener {

    public final List items;

    public ItemCallback callback;

    public DynamicGridHandler(List stubList) {
        this.items = stubList;
    }
}
