/*
 * Runs a single load for a TaskHost and reports one outcome to its callback: cancel if the request
 * was already cancelled, an error on failure, otherwise success with the result. Cancellation is
 * checked only before the load starts.
 */
package app.task;

final class LoadTask implements Runnable {
    private final TaskHost host;
    private final TaskRequest request;

    LoadTask(TaskHost host, TaskRequest request) {
        this.host = host;
        this.request = request;
    }

    @Override
    public final void run() {
         if (request.isCancelled()) {
            host.callback.onCancel();
            return;
        }
        Object result;
        try {
            result = host.loader.load(request);
        }catch (TaskException e){
             // A TaskException is reported as its cause when that cause is an Exception; an Error
             // cause or a missing cause reports the TaskException itself.
             if(e.getCause() instanceof Exception) {
                 host.callback.onError((Exception) e.getCause());
             }else{
                 host.callback.onError(e);
             }
             return;
        }catch (Exception e) {
            host.callback.onError(e);
            return;
        }
        // Reached only when load returned normally; the result is passed on even if it is null.
        host.callback.onSuccess(result);
    }
}
