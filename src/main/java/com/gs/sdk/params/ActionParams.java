/*
 * Declares five empty nested classes, one per event subject, none of which has fields or methods.
 */
package com.gs.sdk.params;

/**
 * Parameters of user-behaviour events (GSAction / IAction).
 */
public class ActionParams {

    public static class User {
    }

    public static class Role {
    }

    public static class Product {
    }

    public static class Buy {
    }

    public static class Task {
    }
}
