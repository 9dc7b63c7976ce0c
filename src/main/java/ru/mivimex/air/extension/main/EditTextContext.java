/*
 * Finds a native EditText in the current activity's view tree by its current text and then
 * controls it. Once found, it can set the padding and font, hide the keyboard, and dispatch
 * edittext.done with the text when the user finishes input. findNativeImplementation must succeed
 * first, because setFont and setPaddings use the editText field it assigns, which is null before
 * then. hideOnDone decides whether the keyboard's own done handling still runs.
 */
package ru.mivimex.air.extension.main;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import ru.mivimex.air.extension.ExtensionContext;

public class EditTextContext extends ExtensionContext {
    private static final String TAG = "EditTextContext";
    /**
     * Event name dispatched with a map holding the entered text and done=true.
     */
    public static final String DONE_EVENT = "edittext.done";

    EditText editText;
    /**
     * The editor listener returns this value negated: true lets the default IME handling run,
     * which hides the keyboard on Done, while false consumes the action so the keyboard stays up.
     */
    Boolean hideOnDoneFlag = true;
    Boolean hideOnFocusLostFlag = true;
    public EditTextContext() {
        addFunctions(
            "setPaddings",
            "hideKeyboard",
            "setFont",
            "findNativeImplementation",
            "hideOnDone"
        );
    }

    private void addEditListeners() {
        Log.d(TAG, "addEditListeners");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction");
                // The last clause groups as a key-down Enter, because && binds tighter than ||; a
                // null event also counts as done, whatever the actionId.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event == null
                        || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    EditText editText = (EditText) textView;

                    // Only the currently tracked EditText dispatches; an earlier match that kept
                    // its listener after a newer search falls through to return false.
                    if (editText == EditTextContext.this.editText) {
                        HashMap<String, Object> params = new HashMap();
                        params.put("text", editText.getText().toString());
                        params.put("done", true);
                        dispatch(DONE_EVENT, params);

                        return !EditTextContext.this.hideOnDoneFlag;
                    }
                }
                return false;
            }
        });
    }

    private void disableContextMenu() {
        // Below Honeycomb the long-press context menu is emptied; from Honeycomb on,
        // onCreateActionMode returning false keeps the text selection action mode from starting,
        // so no copy or paste actions appear.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.clear();
                }
            });
        } else {
            editText.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
                @Override
                public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(android.view.ActionMode mode) {
                }
            });
        }
    }

    /**
     * Depth-first search. The field is assigned only for an EditText whose text matches, so
     * afterwards it holds the last match in traversal order. The search does not stop at the first
     * match: each matching EditText gets its own options and listener, and the result is true if
     * any match exists anywhere.
     */
    private boolean findEdits(ViewGroup parent, String text) {
        boolean result = false;
        for(int i=0; i<parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if(child instanceof EditText) {
                EditText edit = (EditText) child;

                Log.d(TAG, "EditText text:" + edit.getText().toString() + " " + text);
                if(edit.getText().toString().equals(text)) {
                    editText = edit;
                    Log.d(TAG, "found EditText:" + editText.getText().toString());
                    // Replaces all IME options with the no-extract flag, so the keyboard does not
                    // open the full-screen editor in landscape; any action such as Done that was
                    // set before is dropped.
                    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    addEditListeners();
                    result = true;
                }
            } else if(child instanceof ViewGroup) {
                // |= keeps the result true once any branch has found a match.
                result |= findEdits((ViewGroup)child, text);
            }
        }
        return result;
    }

    public boolean findNativeImplementation(String text) {
        // The search starts at the first child of the content frame, the root of the activity's
        // own layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        return findEdits(root, text);
    }

    public void hideKeyboard() {
        // Only the focused view's window token can close the keyboard; with no focused view
        // nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideOnDone(Boolean flag) {
        hideOnDoneFlag = flag;
    }

    public void setFont(String fontName) {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), fontName);
        editText.setTypeface(font);
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        editText.setPadding(left, top, right, bottom);
    }

}
