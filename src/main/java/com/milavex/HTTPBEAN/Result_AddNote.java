package com.milavex.HTTPBEAN;

/**
 * Reply of note/add: code and message only (same shape as ImageBean).
 */
public class Result_AddNote extends ImageBean {
}
