/*
 * Lays the grid out through a wrapper adapter as header rows, the caller's items, empty cells
 * completing the last item row, then footer rows. Each header or footer uses columns() positions:
 * the first shows the view stretched by FullWidthLayout, the rest are invisible EmptyCells.
 * dataPosition maps a grid position back to the caller's adapter and is shared by the wrapper and
 * the click listeners. Row length comes from columns(), so adding a header or footer or changing
 * the column count notifies the wrapper to lay positions out again.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows above and footer rows below the items, each as wide as the grid. Every
 * header or footer takes a whole row: its cell is stretched over the row and the other cells of the
 * row are empty. Item clicks report positions of the caller's adapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * Hold the wrapping FullWidthLayout of each added view, not the view itself.
     */
    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();
    private ListAdapter adapter;
    /**
     * Null until setAdapter gets a non-null adapter; changed() skips it until then.
     */
    private WrapperAdapter wrapper;
    /**
     * As set by setNumColumns (also from the layout attributes); the grid's own count is known
     * only after its first measure.
     */
    private int requestedColumns;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(fullWidth(view));
        changed();
    }

    public void addFooterView(View view) {
        footers.add(fullWidth(view));
        changed();
    }

    private View fullWidth(View view) {
        FullWidthLayout layout = new FullWidthLayout(getContext());
        layout.addView(view);
        return layout;
    }

    private void changed() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * Falls back to the requested count when the grid reports none, and to at least 1, so
     * divisions and modulos never see zero; a requested AUTO_FIT (-1) gives 1.
     */
    private int columns() {
        return getNumColumns() > 0 ? getNumColumns() : Math.max(1, requestedColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        wrapper = adapter != null ? new WrapperAdapter() : null;
        // The grid only ever sees the wrapper; a null adapter clears it.
        super.setAdapter(wrapper);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Stored after the superclass call, then positions are laid out again for the new row
        // length.
        requestedColumns = numColumns;
        changed();
    }

    /**
     * Position in the caller's adapter, or -1 for a header, footer or empty cell.
     */
    private int dataPosition(int position) {
        // Example: 2 headers and 3 columns make positions 0 to 5 the header area, so position 6 is
        // item 0; with 7 items, position 13 gives 7, past the count, so -1.
        int pos = position - headers.size() * columns();
        return adapter != null && pos >= 0 && pos < adapter.getCount() ? pos : -1;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener l) {
        // Clicks on headers, footers and empty cells never reach the caller, and item clicks get
        // the caller's position.
        super.setOnItemClickListener(l == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = dataPosition(position);
                if (pos >= 0) {
                    l.onItemClick(parent, view, pos, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener l) {
        super.setOnItemLongClickListener(l == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = dataPosition(position);
                // Returns false for non-item positions, so such a long press is not consumed.
                return pos >= 0 && l.onItemLongClick(parent, view, pos, id);
            }
        });
    }

    /**
     * Takes the grid's inner width whatever column width it is given.
     */
    private class FullWidthLayout extends FrameLayout {
        public FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The grid's width inside its padding, e.g. 1080 wide with 16 px each side gives 1048;
            // before the grid is measured it is 0 and the given spec stays.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An invisible cell as high as the cell left of it, so its row keeps that height.
     */
    private static class EmptyCell extends View {
        public EmptyCell(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the previous child's measured height, e.g. in a 3-column header row the first
            // empty cell copies the header, the second copies the first; at index 0 it has height
            // 0.
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent != null ? parent.indexOfChild(this) : -1;
            if (index > 0) {
                height = parent.getChildAt(index - 1).getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class WrapperAdapter extends BaseAdapter {

        WrapperAdapter() {
            // Forwards the caller's changes and invalidations, so the grid redraws when the
            // caller's data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Empty cells that complete the last item row before the footers.
         */
        private int padding() {
            // Example: 7 items in 3 columns leave 1 in the last row, so 2 empty cells push the
            // footers onto a new row; with no footers nothing follows, so no padding.
            int rest = adapter.getCount() % columns();
            return footers.isEmpty() || rest == 0 ? 0 : columns() - rest;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 1 footer, 3 columns and 7 items give 2 × 3 + 7 + 2 = 15
            // positions.
            return (headers.size() + footers.size()) * columns() + adapter.getCount() + padding();
        }

        @Override
        public Object getItem(int position) {
            int pos = dataPosition(position);
            return pos >= 0 ? adapter.getItem(pos) : null;
        }

        @Override
        public long getItemId(int position) {
            int pos = dataPosition(position);
            return pos >= 0 ? adapter.getItemId(pos) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header, footer and empty positions are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int pos = dataPosition(position);
            return pos >= 0 && adapter.isEnabled(pos);
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for empty cells, numbered adapter.getViewTypeCount() so it follows
            // the caller's types.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int pos = dataPosition(position);
            if (pos >= 0) {
                return adapter.getItemViewType(pos);
            }
            // Headers and footers use the header-or-footer type, which the grid does not recycle;
            // every other non-item position is an empty cell.
            return fixedView(position) != null ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getViewTypeCount();
        }

        /**
         * The header or footer whose row starts at this position, if any.
         */
        private View fixedView(int position) {
            int columns = columns();
            int headerArea = headers.size() * columns;
            if (position < headerArea) {
                // Only the first column of a header row shows the header; the others get null and
                // become empty cells.
                return position % columns == 0 ? headers.get(position / columns) : null;
            }
            // Example: 1 header, 3 columns, 7 items give footerStart 3 + 7 + 2 = 12, so position
            // 12 shows footer 0 and 15 footer 1.
            int footerStart = headerArea + adapter.getCount() + padding();
            if (position >= footerStart) {
                int pos = position - footerStart;
                return pos % columns == 0 ? footers.get(pos / columns) : null;
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int pos = dataPosition(position);
            if (pos >= 0) {
                return adapter.getView(pos, convertView, parent);
            }
            View fixed = fixedView(position);
            if (fixed != null) {
                return fixed;
            }
            // Reuses only an empty cell, since this position's type is the empty-cell type.
            return convertView instanceof EmptyCell ? convertView : new EmptyCell(parent.getContext());
        }
    }
}
