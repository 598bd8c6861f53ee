/*
 * Common parent of the call managers here; it adds nothing to LazyClientHolder.
 */
package app.user2;

import core.LazyClientHolder;

public class BaseCallManager extends LazyClientHolder {
}
