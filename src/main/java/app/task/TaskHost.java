/*
 * Pairs one Loader, which turns a TaskRequest into a result and may throw, with one Callback for
 * cancel, error and success.
 */
package app.task;

/**
 * What a LoadTask loads with and reports to.
 */
public class TaskHost {
    /**
     * Package-private, so other app.task classes read these directly.
     */
    final Loader loader;
    final Callback callback;

    public TaskHost(Loader loader, Callback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    public interface Loader {
        Object load(TaskRequest request) throws Exception;
    }

    public interface Callback {
        void onCancel();

        void onError(Exception e);

        void onSuccess(Object result);
    }
}
