/*
 * Records every text change of an EditText as an Edit holding its position, the removed text and
 * the inserted text. A TextWatcher does the recording: beforeTextChanged captures what is about to
 * be replaced, and onTextChanged stores the edit. history and position form the undo/redo stack.
 * undo and redo reapply an edit in reverse or forward through replace, which sets applying so the
 * watcher skips its own change.
 */
package com.talritro.pdfcreator.globalconstant;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Undo and redo of one field's text edits, one edit at a time, in order. A new edit clears what
 * could be redone; undo and redo's own changes are not recorded.
 */
public class UndoRedo {

    private final EditText editText;
    private final ArrayList<Edit> history = new ArrayList<Edit>();
    /*Edits before this index are done, the rest undone*/
    private int position = 0;
    private boolean applying = false;

    public UndoRedo(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            private String removed;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The removed text must be copied now, because after the change these characters
                // are gone from s.
                removed = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!applying) {
                    // Drops the undone edits from position onward, so a fresh edit leaves nothing
                    // to redo.
                    history.subList(position, history.size()).clear();
                    // Example: typing "Hello" and then " world" as two inserts stores (0, "",
                    // "Hello") and (5, "", " world"), and position becomes 2.
                    history.add(new Edit(start, removed, s.subSequence(start, start + count).toString()));
                    position++;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void undo() {
        if (position > 0) {
            Edit edit = history.get(--position);
            // Undoing (5, "", " world") replaces " world" at 5 with "", which leaves "Hello".
            replace(edit.start, edit.inserted, edit.removed);
        }
    }

    public void redo() {
        if (position < history.size()) {
            Edit edit = history.get(position++);
            replace(edit.start, edit.removed, edit.inserted);
        }
    }

    private void replace(int start, String from, String to) {
        // applying is set only around the replace, since setSelection fires no text change.
        applying = true;
        editText.getText().replace(start, start + from.length(), to);
        applying = false;
        // Puts the cursor right after the text just restored.
        editText.setSelection(start + to.length());
    }

    private static class Edit {
        final int start;
        final String removed, inserted;

        Edit(int start, String removed, String inserted) {
            this.start = start;
            this.removed = removed;
            this.inserted = inserted;
        }
    }
}
