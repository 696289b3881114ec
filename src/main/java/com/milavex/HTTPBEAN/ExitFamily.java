package com.milavex.HTTPBEAN;

/**
 * Body of leaving a family group; the group id is in the path, so it has no fields.
 */
public class ExitFamily {
}
