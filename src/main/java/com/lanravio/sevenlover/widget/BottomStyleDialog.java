/*
 * A bottom sheet dialog that lists the given strings as full-width ripple buttons, separated by
 * thin dividers, with a cancel button. Each item button gets the id ID_OFFSET plus its index. The
 * dialog itself receives every ripple completion and turns the clicked id back into that index for
 * the OnItemClickListener. Cancel and every item both close the dialog; for an item, the listener
 * runs first.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.sevenlover.R;

public class BottomStyleDialog extends ValidDialog implements OnRippleCompleteListener {
	/**
	 * Item ids start here: item 2 gets 1048578 (1<<20 is 1048576), and onComplete subtracts the
	 * same value to get 2 back.
	 */
	private static final int ID_OFFSET = 1 << 20;
	private LinearLayout bottomLayout;
	private RippleButton cancle;
	private OnItemClickListener onItemClickListener;
	
	/**
	 * Items appear top to bottom in argument order; passing none adds no item buttons.
	 */
	public BottomStyleDialog(Context context,  String... items) {
		super(context,R.style.BottomPushDialog);
		setContentView(R.layout.dialog_bottom_up_style);
		// The window attributes are read, changed and written back so the dialog sits on the
		// bottom edge.
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.gravity = Gravity.BOTTOM;
		// The dialog spans the full screen width.
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		getWindow().setAttributes(param);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		cancle = (RippleButton) findViewById(R.id.cancle);
		cancle.setOnRippleCompleteListener(this);
		
		init(items);
	}
	
	private void init(String... items){
		for (int i = 0; i < items.length; i++) {
			// Walks the items from last to first and inserts each at index 0, so they end up in
			// argument order. For three items the layout starts item0, divider, item1, divider,
			// item2.
			int pos = items.length - i - 1;
			// Dividers go only between neighbours, never below the last item.
			if (pos != items.length - 1) {
				bottomLayout.addView(createDivider(),0);
			}
			
			RippleButton itemBtn = createChild(items[pos]);
			itemBtn.setId(ID_OFFSET + pos);
			bottomLayout.addView(itemBtn,0);
			
		}
	}

	private RippleButton createChild(String itemText) {
		// Inflated with no parent, so the h88 height is set through explicit LayoutParams.
		RippleButton itemBtn = (RippleButton) inflate(R.layout.item_bottom_up_style);
		itemBtn.setText(itemText);
		itemBtn.setOnRippleCompleteListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getDimenPx(R.dimen.h88));
		itemBtn.setLayoutParams(params);
		return itemBtn;
	}
	
	private View createDivider(){
		View v = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getDimenPx(R.dimen.h1));
		v.setBackgroundColor(getContext().getResources().getColor(R.color.divider));
		v.setLayoutParams(params);
		
		return v;
	}
	
	private View inflate(int resId) {
		return LayoutInflater.from(getContext()).inflate(resId, null);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	@Override
	public void onComplete(View v) {
	
		// Cancel is matched by id; any other completed view is taken to be an item.
		if (v.getId() == cancle.getId()) {
			dismiss();
		}else{
			
			// Undoes the offset from init, e.g. id 1048577 gives position 1.
			int position = v.getId() - ID_OFFSET;
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(position);
			}
			dismiss();
		}
	}
	
}
