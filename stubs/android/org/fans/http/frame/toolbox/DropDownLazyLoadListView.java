// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// a LazyLoadListView that can also be pulled down to load the list again.
package org.fans.http.frame.toolbox;

public interface DropDownLazyLoadListView extends LazyLoadListView {

    void setOnDropDownListener(OnDropDownListener listener);

    /**
     * The reload that a pull-down started has ended.
     */
    void onDropDownComplete();

    void setDropDownEnable(boolean enable);

    interface OnDropDownListener {
        void onDropDown(DropDownLazyLoadListView view);
    }
}
