// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// a LazyLoadListViewFiller whose list is loaded again from page 1 when it is pulled down.
package org.fans.http.frame.toolbox;

import android.content.Context;

import org.fans.http.frame.packet.PageableRequest;

public class DropDownLoadListViewFiller extends LazyLoadListViewFiller
        implements DropDownLazyLoadListView.OnDropDownListener {

    private final DropDownLazyLoadListView dropDownListView;
    private boolean droppedDown;

    public DropDownLoadListViewFiller(Context context, PageableRequest request, DropDownLazyLoadListView listView) {
        super(context, request, listView);
        this.dropDownListView = listView;
        listView.setOnDropDownListener(this);
    }

    @Override
    public void onDropDown(DropDownLazyLoadListView view) {
        droppedDown = true;
        reFillList();
    }

    @Override
    protected void onLoadEnded(int page) {
        if (droppedDown && page == FIRST_PAGE) {
            droppedDown = false;
            dropDownListView.onDropDownComplete();
        }
    }
}
