/*
 * Base adapter over a List that subclasses render in getView; the count is 0 while no list is set,
 * and each item id is simply its position. The list is held by reference, so changes made through
 * getList show only after notifyDataSetChanged. The nested ViewHolder caches findViewById lookups
 * per row view in a tag.
 */
package com.lanravio.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanravio.framework.R;

import java.util.List;

/**
 * List-backed adapter: subclasses only write getView. The paging fillers fill it through getList
 * and setList.
 */
public abstract class ListAdapter<T> extends BaseAdapter implements org.fans.http.frame.adapter.ListAdapter<T> {

    protected Context mContext;
    protected List<T> mList;
    protected ListView mListView;
    protected AdapterView.OnItemClickListener listener;

    public ListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        // The given list is kept as is, not copied, and the views are refreshed at once.
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /**
     * Inflates a row; the throw-away parent only lets the root keep its layout_width/height.
     */
    public View inflatView(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    public static class ViewHolder {

        /**
         * The view of that id under convertView, remembered in a tag of the row.
         */
        @SuppressWarnings("unchecked")
        public static <V extends View> V get(View convertView, int id) {
            // The id-to-view map lives on the row under the R.id.view_holder_tag key, so it
            // travels with the row when the ListView recycles it as convertView.
            SparseArray<View> views = (SparseArray<View>) convertView.getTag(R.id.view_holder_tag);
            if (views == null) {
                views = new SparseArray<View>();
                convertView.setTag(R.id.view_holder_tag, views);
            }
            View view = views.get(id);
            // A lookup that found nothing is stored as null and searched again on the next call.
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
