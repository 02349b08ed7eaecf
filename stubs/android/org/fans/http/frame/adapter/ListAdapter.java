// Stand-in for the HTTP task framework's adapter type (org.fans.http.frame), which no registry
// serves: a list adapter whose rows the paging fillers can replace and extend.
package org.fans.http.frame.adapter;

import java.util.List;

/**
 * An adapter that a LazyLoadListView shows and a LazyLoadListViewFiller fills. The filler puts
 * each page into getList() (setting a new list first when it is null) and then calls
 * notifyDataSetChanged().
 */
public interface ListAdapter<T> extends android.widget.ListAdapter {

    List<T> getList();

    void setList(List<T> list);

    void notifyDataSetChanged();
}
