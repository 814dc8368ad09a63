package com.telvozo.data.user;

/** Remembers whether an editor's values changed since they were loaded or saved. */
public class DirtyManager {

    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
