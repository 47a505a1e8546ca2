/*
 * Checkbox UI component whose checked state mirrors the component's value. The inflated view is a
 * RelativeLayout holding an optional text label and a CheckBox aligned to the right edge.
 * setSelected writes the selection to both the value provider and the CheckBox, and a reentrancy
 * flag stops it from running again while an update is in progress. Action arguments carry the
 * current selection.
 */
package com.zalnovio.locker.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.locker.manager.ISelectable;

public class CheckboxComponent extends ComponentBase implements ISelectable {
	/**
	 * True while setSelected is pushing a value, so a nested setSelected call made during that
	 * update is ignored.
	 */
	private boolean updatingSelection;

	public CheckboxComponent() {
		super();
	}

	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		Object value = getValue();
		// Only a Boolean value restores the initial check state; any other value leaves the box at
		// its default.
		if (value instanceof Boolean) {
			setSelected((boolean) (Boolean) value);
		}
	}

	@Override
	protected View inflateView() {
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setId(getUniqueId());
		layout.setLayoutParams(getLayout());

		final CheckBox checkBox = new CheckBox(getContext());
		// setSelected uses this fixed id to find the CheckBox again.
		checkBox.setId(android.R.id.checkbox);
		String text = getText();
		if (text != null) {
			TextView label = new TextView(getContext());
			label.setText(text);
			label.setGravity(Gravity.CENTER_VERTICAL);
			applyTextFormat(label);
			android.widget.RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
			labelParams.rightMargin = 20;
			layout.addView(label, labelParams);
			// Clicks on the label are routed through LabelClickListener, which is given the
			// CheckBox.
			label.setOnClickListener(new LabelClickListener(this, checkBox));
		}
		checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
		checkBox.setOnClickListener(new BoxClickListener(this));
		checkBox.setGravity(Gravity.CENTER_VERTICAL);
		android.widget.RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(checkBox, checkboxParams);
		return layout;
	}

	protected void onClick() {
		executeAction();
	}

	@Override
	protected Object[] getActionArgs() {
		return new Object[] { getSelected() };
	}

	@Override
	public void setSelected(boolean selected) {
		if (!updatingSelection) {
			updatingSelection = true;
			IValueProvider provider = getValueProvider();
			if (provider != null) {
				provider.setValue(selected);
			}
			// Requires the view to exist already; OnViewCreated is one caller that runs after
			// inflation.
			CheckBox checkbox = (CheckBox) getView().findViewById(android.R.id.checkbox);
			checkbox.setChecked(selected);
			updatingSelection = false;
		}
	}

	@Override
	public boolean getSelected() {
		Object val = getValue();
		// A null or non-Boolean value reads as unchecked.
		return val instanceof Boolean ? (Boolean) val : false;
	}

}
