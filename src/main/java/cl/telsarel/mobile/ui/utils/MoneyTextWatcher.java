package cl.telsarel.mobile.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cl.telsarel.mobile.utilities.FormatUtil;

/**
 * Keeps an EditText formatted as money ("$12.500") while typing; text without digits is cleared.
 * The field must accept "$" and "." (no inputType="number"). Subclasses may override
 * afterTextChanged, calling super first to get the formatted text.
 */
public class MoneyTextWatcher implements TextWatcher {
    private final EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        String formatted = digits.isEmpty() ? "" : FormatUtil.fmtMoney(longValue(digits));
        // The replace below calls the watchers again; this check ends that second pass.
        if (formatted.equals(s.toString())) return;
        s.replace(0, s.length(), formatted);
        editText.setSelection(editText.getText().length());
    }

    /**
     * The amount in a money text, e.g. "$12.500" gives 12500; no digits gives 0.
     */
    public long longValue(CharSequence text) {
        return FormatUtil.longValue(text.toString());
    }
}
