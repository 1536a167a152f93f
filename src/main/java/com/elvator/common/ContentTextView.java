package com.elvator.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text of ContentDetailView; editable so the reader can mark ranges with spans and selections.
 */
public class ContentTextView extends EditText {

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
