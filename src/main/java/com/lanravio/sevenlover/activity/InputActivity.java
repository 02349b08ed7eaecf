/*
 * A bottom dialog that edits one line of text and returns it trimmed as the "result" extra with
 * RESULT_OK. launchForResult packs the hint, initial content, error text, length limit and input
 * type into extras, and onCreate reads them back under the same keys. afterTextChanged enables the
 * confirm button only for non-empty input; for phone or number input, the text must also parse as
 * a long. The back key is swallowed, so the dialog closes only through confirm or a touch outside
 * price_layout, and a touch outside returns no result.
 */
package com.lanravio.sevenlover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;

public class InputActivity extends Activity implements TextWatcher{
	
	private EditText inputView ;
	private RippleButton confirmBtn ;
    private int limit;
    private boolean isNumber;
    private View priceLayout;
    /**
     * Error shown when numeric input fails to parse; it is replaced by the error_toast extra when
     * that extra is non-empty.
     */
    private String limitError = "请输入数字";	//TODO 文字资源；
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks up the dialog style.
		setTheme(R.style.ActiviyDialogStyleBottom);
		setContentView(R.layout.activity_input);
		priceLayout = findViewById(R.id.price_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		confirmBtn = (RippleButton) findViewById(R.id.confirm);
		inputView = (EditText) findViewById(R.id.input);
		inputView.addTextChangedListener(this);
		String content = getIntent().getStringExtra("content");
		String hintContent = getIntent().getStringExtra("hint_content");
		// Falls back to 3478 only when no limit extra is present; launchForResult always supplies
		// one.
		limit = getIntent().getIntExtra("limit", 3478);
		String errorToast = getIntent().getStringExtra("error_toast");
		if(!TextUtils.isEmpty(errorToast))
			limitError = errorToast;
		inputView.setHint(hintContent);
		// The filter is installed before setText, so initial content longer than the limit is cut
		// to `limit` characters.
		inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
		if(!TextUtils.isEmpty(content)) {
			inputView.setText(content);
			inputView.setSelection(content.length());
		}
		int inputType = getIntent().getIntExtra("input_type",-1);
		// Only an exact match counts; for example, TYPE_CLASS_NUMBER combined with
		// TYPE_NUMBER_FLAG_DECIMAL is a different value, so it is treated as plain text and not
		// parsed.
		if(inputType == InputType.TYPE_CLASS_PHONE || inputType == InputType.TYPE_CLASS_NUMBER) {	//如果本页面被用于输入数字类型。
			isNumber = true;
		} else {
			isNumber = false;
		}
		// The default of -1, or 0, keeps the input type declared in the layout.
		if(inputType > 0)
			inputView.setInputType(inputType);
		inputView.addTextChangedListener(this);
		confirmBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			@Override
			public void onComplete(View v) {
				Intent data = new Intent();
				// Whitespace is trimmed, and the numeric check in afterTextChanged also uses the
				// trimmed text, so the parsed value and the returned value match.
				data.putExtra("result", inputView.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the bottom slide animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	/**
	 * Empty on purpose; together with onKeyDown consuming BACK on ACTION_DOWN, the back key cannot
	 * dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only presses not consumed by a child view get here; a press inside price_layout passes
		// through, and a press elsewhere closes the dialog without calling setResult, so the
		// caller gets RESULT_CANCELED.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(ViewUtils.isTouchedView(priceLayout, event)) {
				return super.onTouchEvent(event);
			} else
			finish();
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	// controller .
	//---------------------------------------------------------------------//
	
	@Override
	public void afterTextChanged(Editable s) {
		// For example, "0012" parses and enables confirm, while "12a" or a 20-digit number throws,
		// which disables confirm and shows limitError.
		if(Utils.hasEmpty(inputView)) {
			confirmBtn.setEnabled(false);
		} else {
			if(isNumber) {
				try{
					Long.parseLong(inputView.getText().toString().trim());
					inputView.setError(null);
					confirmBtn.setEnabled(true);
				} catch(Exception e) {
					confirmBtn.setEnabled(false);
					inputView.setError(limitError);
				}
			} else {
				inputView.setError(null);
				confirmBtn.setEnabled(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	// STATIC .
	//-----------------------------------------------------------------------------------//
	
	/**
	 * launch this activity for result;
	 * @param context
	 * @param requestCode
	 * @param hintContent   you will see this when you have'nt input anything.
	 * @param content		the init content.
	 */
	public static void launchForResult(Activity context,int requestCode,String hintContent,String content,String errorToast,int limit,int inputType) {
		// These extra keys must match the ones onCreate reads; a missing key falls back to that
		// read's default.
		Intent intent = new Intent(context, InputActivity.class);
		intent.putExtra("hint_content", hintContent);
		intent.putExtra("content", content);
		intent.putExtra("error_toast", errorToast);
		intent.putExtra("limit", limit);
		intent.putExtra("input_type", inputType);
		context.startActivityForResult(intent, requestCode);
	}
	

}
