package task;

/**
 * A piece of work of result type T that a screen keeps while it waits to run it, such as an upload
 * that waits for a permission or a picked photo.
 */
public class PendingTask<T> {
}
