package com.milavex.HTTPBEAN;

/**
 * Request that deletes the note with this id.
 */
public class DeleteNoteBean {

    private int id;

    public DeleteNoteBean(int id) {
        this.id = id;
    }
}
