/*
 * Adapter over TextWatcher: the before and during callbacks do nothing, and afterTextChanged
 * forwards the final Editable to the one abstract onTextChanged(Editable) that subclasses
 * implement.
 */
package it.mivotor.mivotor.custom;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class CustomTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s);
    }

    public abstract void onTextChanged(Editable editable);
}
