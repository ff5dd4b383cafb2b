// Stand-in for Material Components' TextInputLayout (not served by the registries here): a vertical
// layout around its field that shows the error text it is given below it.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private TextView errorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setError(CharSequence error) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView);
        }
        errorView.setText(error);
        errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Enabling is ignored here, unlike the real layout.
     */
    public void setErrorEnabled(boolean enabled) {
        if (!enabled && errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }
}
