// Small stand-in for the MaterialSearchView library of that name, written from the app's calls.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A search box: a FrameLayout holding an EditText, hidden until shown. Each text change goes to
 * onQueryTextChange and the IME search action to onQueryTextSubmit.
 */
public class MaterialSearchView extends FrameLayout {
    private EditText searchText;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);

        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setHint(android.R.string.search_go);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && queryTextListener != null) {
                    return queryTextListener.onQueryTextSubmit(v.getText().toString());
                }
                return false;
            }
        });
        addView(searchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A click on the item shows the box.
     */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }

    /** There is no voice search button, so this does nothing. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    /** There is no suggestion list to ellipsize, so this does nothing. */
    public void setEllipsize(boolean ellipsize) {
    }

    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the box with the keyboard and reports onSearchViewShown. Does nothing when open.
     */
    public void showSearch() {
        if (isSearchOpen()) {
            return;
        }
        setVisibility(VISIBLE);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, 0);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    /**
     * Clears the text, hides the box and the keyboard and reports onSearchViewClosed. Does
     * nothing when closed.
     */
    public void closeSearch() {
        if (!isSearchOpen()) {
            return;
        }
        searchText.setText(null);
        searchText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {

        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
