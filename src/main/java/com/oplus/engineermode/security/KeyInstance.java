package com.oplus.engineermode.security;

/*
 *If the project needs to add new key, follow the steps:
 * 1.Define a private static class and implement the KeyInstance interface.
 * 2.Define a public static getter function in KeyInstanceImpl and return the instance of the private class.
 * 3.In client, call the isSupport() function to check if the key is support, and call the isKeyImported()
 *   function to check the key is imported.
 */
public interface KeyInstance {
    /**
     * Check the key is support or not.
     *
     * @return true if key is support.
     */
    boolean isSupport();

    /**
     * Check the key is imported or not.
     *
     * @return true if key is imported.
     */
    boolean isKeyImported();
}
