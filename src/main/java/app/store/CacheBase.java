/*
 * Gives the caches getClient() through LazyClientHolder, adding nothing itself.
 */
package app.store;

import core.LazyClientHolder;

public class CacheBase extends LazyClientHolder {}
