/*
 * A single query, through which a Loader can check whether its request was cancelled.
 */
package app.task;

public interface TaskRequest {
    boolean isCancelled();
}
