/*
 * Renders a clickable TextView whose clicks drive the selection logic and then the component's
 * action. It redraws its text and background on every property change.
 */
package com.zalnovio.locker.ui;

import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

public class TextComponent extends SelectableComponent {
    private TextView vw;

    @Override
    public View inflateView() {
        vw = new TextView(getManager().getContext()) {
            @Override
            public boolean performClick() {
                TextComponent.this.onClick();
                return super.performClick();
            }
        };

        // Empty listener; the click is handled in performClick above.
        vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        vw.setId(getUniqueId());
        
        setText();
        applyTextFormat(vw);
        vw.setClickable(true);
        vw.setFocusable(true);

        vw.setLayoutParams(getLayout());
        vw.setBackgroundDrawable(getBackground());

        // Registered with a count of -1 on each inflation. It refreshes text and background after
        // every setProperties.
        addPropertyChangedListener(new Runnable() {

            @Override
            public void run() {
                TextComponent.this.setText();
                vw.setBackgroundDrawable(getBackground());
            }
        }, -1);
        return vw;
    }

    private void setText() {
        CharSequence text = getSpanningText();
        // Spannable text is set with the SPANNABLE buffer type so the view keeps it as a
        // Spannable.
        if (text instanceof Spannable) {
            vw.setText(text, TextView.BufferType.SPANNABLE);
        } else {
            vw.setText(text);
        }
    }

    @Override
    protected void onClick() {
        // executeAction runs even when the component is not selectable, since only super.onClick
        // checks that.
        super.onClick();
        executeAction();
    }
}
