// Stand-in for the span library that the obfuscation map calls `xp` (its `b_2` class, not
// identified): the hooks that may change a LabelSpan's state before it is measured.
package stylespan;

public final class LabelSpanHooks {
    private LabelSpanHooks() {
    }

    /** Called when the state is first set up (fromInit) and before each measure. */
    public interface ParamsHook {
        void onInit(LabelSpanParams params, boolean fromInit);

        void onUpdate(LabelSpanParams params);
    }
}
